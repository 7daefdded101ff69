package unnamed;

/**
 * Loads one page of the tournament's daily top list and hands it to the listener; null when the
 * call failed.
 */
final class DataLoadTask implements Runnable {
    private final NetworkApi owner;
    private final int type;
    private final int index;
    private final Listener callback;

    DataLoadTask(NetworkApi owner, int type, int index, Listener callback) {
        this.owner = owner;
        this.type = type;
        this.index = index;
        this.callback = callback;
    }

    public final void run() {
        callback.dispatch(owner, NetworkApi.fetchRecord(type, index));
    }
}
