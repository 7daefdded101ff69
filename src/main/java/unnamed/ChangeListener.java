package unnamed;

public interface ChangeListener
{

    /**
     * A struct of the server's wire form: read fills it from the context, write writes
     * it there. Both may throw ParseException, so callers must handle it.
     */
    public abstract void read(final Context ctx)
        throws ParseException;

    public abstract void write(final Context ctx)
        throws ParseException;
}
