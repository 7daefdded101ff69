/*
 * Runs two steps in fixed order on whatever thread runs it; a RuntimeException from the time fetch
 * is printed and refreshUser still runs.
 */
package unnamed;

/**
 * The refresh NetworkApi starts with the game: the server's clock, then the player's stored name
 * and country. A failed time request is only logged.
 */
final class RetryTask implements Runnable {
    private final NetworkApi owner;

    RetryTask(NetworkApi owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            owner.postTimeEvent(ServerTimeFetcher.getServerTime());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        owner.refreshUser();
    }
}
