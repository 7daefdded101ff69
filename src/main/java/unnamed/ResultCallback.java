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
}
