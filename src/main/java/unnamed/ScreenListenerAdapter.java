/*
 * Gives both EventListener callbacks empty bodies, so a subclass overrides only the ones it uses.
 */
package unnamed;

public class ScreenListenerAdapter implements EventListener {
    public void onMessage(EngineModel model) {
    }

    public void onResult(EngineModel model) {
    }
}
