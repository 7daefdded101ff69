package unnamed;

public final class CachedValue implements Ticker, IntValue
{

    public CachedValue()
    {
        timestamp = 0;
    }

    /**
     * Clears store and key, so getValue or setValue before reassigning them throws.
     */
    public final void tick()
    {
        timestamp = 0;
        store = null;
        key = null;
    }

    public final int getValue()
    {
        // Stored under the key text, a space, then the timestamp, so each timestamp has its own
        // slot.
        return store.getInt((new StringBuffer()).append(key).append(" ").append(timestamp).toString(), key.threshold);
    }

    public final void setValue(final int value)
    {
        store.putInt((new StringBuffer()).append(key).append(" ").append(timestamp).toString(), value);
    }

    public long timestamp;
    public PropertyStore store;
    public AchievementKind key;
}
