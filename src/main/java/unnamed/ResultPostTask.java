package unnamed;

/**
 * Fires the race event with the given value and sets the shared ready flag.
 */
final class ResultPostTask implements Runnable {

    private final dy owner;
    private final Object value;

    ResultPostTask(dy owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    /**
     * The event is raised before the ready flag is set, so the flag turns true only after
     * listeners have run.
     */
    public final void run() {
        this.owner.fireEvent(dy.RACE_RECEIVED_EVENT, value);
        GameState.switchPending = true;
    }
}
