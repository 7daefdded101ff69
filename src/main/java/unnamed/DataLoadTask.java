/*
 * Runnable that carries the arguments of one background fetch and, when run, passes them to
 * NetworkApi.readDailyTop, then hands the owning NetworkApi and the result to the listener.
 */
package unnamed;

/**
 * Loads one page of the tournament's daily top list and hands it to the listener; null when the
 * call failed.
 */
final class DataLoadTask implements Runnable {
    private final NetworkApi owner;
    private final int level;
    private final int distance;
    private final Listener callback;

    DataLoadTask(NetworkApi owner, int level, int distance, Listener callback) {
        this.owner = owner;
        this.level = level;
        this.distance = distance;
        this.callback = callback;
    }

    public final void run() {
        callback.dispatch(owner, NetworkApi.readDailyTop(level, distance));
    }
}
