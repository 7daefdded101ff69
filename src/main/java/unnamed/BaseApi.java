package unnamed;

/**
 * Lifecycle hooks are empty. Subclasses override the ones they need.
 */
public class BaseApi extends EventDispatcher implements CareerListener {
    
    public void onStop() {
    }

    protected void onStart() {
    }

    protected void onUpdate(final float v) {
    }
    
}
