package unnamed;

public final class MapHeader
{
    public byte keyType;
    public byte valueType;
    public int size;

    /**
     * Sets every field to zero, the same as Java defaults.
     */
    public MapHeader()
    {
        this.keyType = 0;
        this.valueType = 0;
        this.size = 0;
    }
}
