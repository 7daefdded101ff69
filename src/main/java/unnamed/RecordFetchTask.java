package unnamed;

/**
 * Fetches one page of records from NetworkApi, caches it in the owner and passes it to the callback.
 */
final class RecordFetchTask implements Runnable {
    private final RecordManager owner;
    private final int mode;
    private final int level;
    private final NameCallback callback;
    
    RecordFetchTask(final RecordManager owner, final int mode, final int level, final NameCallback callback) {
        this.owner = owner;
        this.mode = mode;
        this.level = level;
        this.callback = callback;
    }
    
    public final void run() {
        DelimitedText delimitedText;
        if (this.mode == 1) {
            Class networkApiClass;
            if ((networkApiClass = RecordManager.networkApiClass) == null) {
                networkApiClass = (RecordManager.networkApiClass = RecordManager.loadClass("unnamed.NetworkApi"));
            }
            delimitedText = ((NetworkApi)GameApp.registry.get(networkApiClass)).fetchPage(this.level);
        }
        else {
            Class networkApiClass;
            if ((networkApiClass = RecordManager.networkApiClass) == null) {
                networkApiClass = (RecordManager.networkApiClass = RecordManager.loadClass("unnamed.NetworkApi"));
            }
            delimitedText = ((NetworkApi)GameApp.registry.get(networkApiClass)).fetchCountryPage(this.level);
        }
        if (delimitedText != null) {
            // Mode 1 keys are offset by 1000, so its page 3 is cached as 1003 and does not collide
            // with page 3 from the other fetch. That holds while levels stay below 1000. A null
            // result is not cached but still reaches the callback.
            RecordManager.getCache(this.owner).put(new Integer((this.mode == 1) ? (this.level + 1000) : this.level), delimitedText);
        }
        this.callback.onResult(delimitedText);
    }
    
}
