package unnamed;

public final class Coord
{
    public byte flagA;
    public byte flagB;
    public int value;

    /**
     * Sets every field to zero, the same as Java defaults.
     */
    public Coord()
    {
        this.flagA = 0;
        this.flagB = 0;
        this.value = 0;
    }
}
