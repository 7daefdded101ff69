/*
 * Plain holder for a key type byte, a value type byte and a size, all zeroed on construction.
 */
package unnamed;

public final class Coord
{
    public byte keyType;
    public byte valueType;
    public int size;

    public Coord()
    {
        this.keyType = 0;
        this.valueType = 0;
        this.size = 0;
    }
}
