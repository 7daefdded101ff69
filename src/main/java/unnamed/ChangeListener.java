package unnamed;

public interface ChangeListener
{

    /**
     * Both callbacks may throw ParseException, so callers must handle it.
     */
    public abstract void onAttached(final Context ctx)
        throws ParseException;

    public abstract void onDetached(final Context ctx)
        throws ParseException;
}
