/*
 * Adapts both call shapes to one NameCallback: dispatch drops the source and forwards the
 * argument, and onResult boxes an int status.
 */
package unnamed;

/**
 * Passes the argument of a two-argument result on to a one-argument callback.
 */
public final class ResultCallback implements Listener {
    private final NameCallback callback;

    public ResultCallback(NameCallback callback) {
        this.callback = callback;
    }

    public final void dispatch(Object source, Object argument) {
        callback.onResult(argument);
    }

    /**
     * SmsSender's sending status: 1 sent, 2 to 7 the kind of failure.
     */
    public final void onResult(int status) {
        // Boxed as Integer so the one-argument callback can carry it.
        callback.onResult(new Integer(status));
    }
}
