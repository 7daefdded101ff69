/*
 * One instance serves one direction, set by its constructor; the other stream stays null and using
 * it throws ReadException. IOExceptions are rethrown as ReadException with their text, so callers
 * handle one exception type.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A ByteTransport over a java.io stream: reads from an input stream or writes to an output
 * stream.
 */
public final class StreamTransport extends ByteTransport {
    private InputStream in;
    private OutputStream out;

    public StreamTransport(InputStream in) {
        this.in = in;
    }

    public StreamTransport(OutputStream out) {
        this.out = out;
    }

    public final int read(byte[] buf, int off, int len) throws ReadException {
        if (in == null) {
            throw new ReadException("Cannot read from an output transport");
        }
        try {
            // Returns the stream's own result, including -1 at the end of the stream and reads
            // shorter than len.
            return in.read(buf, off, len);
        } catch (IOException e) {
            throw new ReadException(e.toString());
        }
    }

    public final void write(byte[] buf, int off, int len) throws ReadException {
        if (out == null) {
            throw new ReadException("Cannot write to an input transport");
        }
        try {
            out.write(buf, off, len);
        } catch (IOException e) {
            throw new ReadException(e.toString());
        }
    }
}
