package unnamed;

public final class CachedValue implements Ticker, IntValue
{

    public CachedValue()
    {
        timestamp = 0;
    }

    /**
     * Clears store and kind, so getValue or setValue before reassigning them throws.
     */
    public final void tick()
    {
        timestamp = 0;
        store = null;
        kind = null;
    }

    public final int getValue()
    {
        // Stored under the kind text, a space, then the timestamp, so each timestamp has its own
        // slot.
        return store.getInt((new StringBuffer()).append(kind).append(" ").append(timestamp).toString(), kind.defaultValue);
    }

    public final void setValue(final int value)
    {
        store.putInt((new StringBuffer()).append(kind).append(" ").append(timestamp).toString(), value);
    }

    public long timestamp;
    public PropertyStore store;
    public AchievementKind kind;
}
