/*
 * Pairs a public byte tag with a short count, both zero after the no-argument constructor.
 */
package unnamed;

public final class PackedValue
{

    public PackedValue()
    {
        tag = 0;
        count = 0;
    }

    public PackedValue(final String key, final byte tag, final short count)
    {
        this.tag = tag;
        this.count = count;
    }

    public byte tag;
    public short count;
}
