/*
 * Runnable holding only the race. run builds the event data when it runs, not when it is created,
 * so canFinish and getTarget are read at that moment.
 */
package unnamed;

/**
 * Reports a finished race off the game loop: RACE_FINISHED_EVENT with the win flag and the race
 * target. Both cars are stepped together, so when the player crosses the line the opponent's
 * clock already decides canFinish.
 */
final class RaceFinishTask implements Runnable {
    private final dy owner;

    RaceFinishTask(dy owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.fireEvent(dy.RACE_FINISHED_EVENT, new Object[] { this.owner.canFinish() ? Boolean.TRUE : Boolean.FALSE, this.owner.getTarget() });
    }
}
