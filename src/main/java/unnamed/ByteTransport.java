/*
 * Abstract byte channel whose subclasses supply read and write; readFully builds on read to
 * collect an exact byte count.
 */
package unnamed;

public abstract class ByteTransport {
    public abstract int read(final byte[] buf, final int off, final int len) throws ReadException;

    public final int readFully(final byte[] b, final int off, final int n) throws ReadException {
        int readBytes = 0;
        while (readBytes < n) {
            final int read = this.read(b, off + readBytes, n - readBytes);
            // A zero or negative read means no progress, so readFully fails instead of looping
            // forever.
            if (read <= 0) {
                throw new ReadException("Cannot read. Remote side has closed. Tried to read " + n + " bytes, but only got " + readBytes + " bytes.");
            }
            readBytes += read;
        }
        return readBytes;
    }

    public abstract void write(final byte[] buf, final int off, final int len) throws ReadException;
}
