/*
 * Turns a message into bytes by having it write itself through one binary context bound to a
 * reused in-memory buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class PacketSerializer {
    private final ByteArrayOutputStream buffer;
    private final StreamTransport bufferStream;
    private Context writer;

    public PacketSerializer() {
        this(new BinaryContextFactory());
    }

    private PacketSerializer(final BinaryContextFactory contextFactory) {
        this.buffer = new ByteArrayOutputStream();
        this.bufferStream = new StreamTransport(this.buffer);
        this.writer = contextFactory.createContext(this.bufferStream);
    }

    public final byte[] serialize(final ChangeListener message) throws ParseException {
        // Cleared first so the result holds only this message's bytes.
        this.buffer.reset();
        message.write(this.writer);
        return this.buffer.toByteArray();
    }
}
