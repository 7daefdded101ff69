package unnamed;

/**
 * Lifecycle hooks are empty. Subclasses override the ones they need.
 */
public class BaseApi extends EventDispatcher implements CareerListener {

    /**
     * Called once by GameInitializer after every service is registered.
     */
    public void start() {
        onStart();
    }

    public void onStop() {
    }

    protected void onStart() {
    }

    protected void onUpdate(final float delta) {
    }
    
}
