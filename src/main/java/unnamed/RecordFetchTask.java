package unnamed;

/**
 * Fetches one page of records from gk, caches it in the owner and passes it to the callback.
 */
final class RecordFetchTask implements Runnable {
    private final RecordManager owner;
    private final int mode;
    private final int recordIndex;
    private final NameCallback callback;
    
    RecordFetchTask(final RecordManager owner, final int mode, final int recordIndex, final NameCallback callback) {
        this.owner = owner;
        this.mode = mode;
        this.recordIndex = recordIndex;
        this.callback = callback;
    }
    
    public final void run() {
        DelimitedText delimitedText;
        if (this.mode == 1) {
            Class loadClass;
            if ((loadClass = RecordManager.playerRecordClass) == null) {
                loadClass = (RecordManager.playerRecordClass = RecordManager.loadClass("unnamed.NetworkApi"));
            }
            delimitedText = ((NetworkApi)GameApp.registry.get(loadClass)).fetchPage(this.recordIndex);
        }
        else {
            Class loadClass2;
            if ((loadClass2 = RecordManager.playerRecordClass) == null) {
                loadClass2 = (RecordManager.playerRecordClass = RecordManager.loadClass("unnamed.NetworkApi"));
            }
            delimitedText = ((NetworkApi)GameApp.registry.get(loadClass2)).fetchOtherPage(this.recordIndex);
        }
        if (delimitedText != null) {
            // Mode 1 keys are offset by 1000, so its page 3 is cached as 1003 and does not collide
            // with page 3 from the other fetch. That holds while indices stay below 1000. A null
            // result is not cached but still reaches the callback.
            RecordManager.getCache(this.owner).put(new Integer((this.mode == 1) ? (this.recordIndex + 1000) : this.recordIndex), delimitedText);
        }
        this.callback.onResult(delimitedText);
    }
    
}
