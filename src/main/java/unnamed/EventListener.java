/*
 * Both calls pass the model itself, so one listener can serve several models.
 */
package unnamed;

/**
 * Told by an EngineModel when a gear shift starts (onMessage) and when nitro fires (onResult).
 */
public interface EventListener {
    /** The listener that ignores everything. */
    EventListener DEFAULT_HANDLER = new ScreenListenerAdapter();

    void onMessage(EngineModel model);

    void onResult(EngineModel model);
}
