/*
 * Mutable pair of a byte kind and an int value, both starting at zero.
 */
package unnamed;

public final class ByteIntHolder {

    public byte kind;
    public int value;

    public ByteIntHolder() {
        this.kind = 0;
        this.value = 0;
    }
}
