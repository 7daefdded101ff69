package unnamed;

/**
 * Hands the server's time to the listeners of NetworkApi on the game's queue.
 */
final class TimeEventTask implements Runnable {
    private final NetworkApi owner;
    private final long time;

    TimeEventTask(NetworkApi owner, long time) {
        this.owner = owner;
        this.time = time;
    }

    public final void run() {
        owner.sendEvent(NetworkApi.eventTimeProvided, new Long(time));
    }
}
