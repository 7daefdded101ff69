package unnamed;

public interface ChangeListener
{

    /**
     * A struct of the server's wire form: onAttached reads it from the context, onDetached writes
     * it. Both callbacks may throw ParseException, so callers must handle it.
     */
    public abstract void onAttached(final Context ctx)
        throws ParseException;

    public abstract void onDetached(final Context ctx)
        throws ParseException;
}
