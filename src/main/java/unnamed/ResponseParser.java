/*
 * Wraps the bytes in a stream transport, builds a binary context on it and lets the message read
 * itself; read failures reach the caller as ParseException.
 */
package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Reads a server reply body into a struct.
 */
public final class ResponseParser {
    private final BinaryContextFactory factory = new BinaryContextFactory();

    public final void parseInto(ChangeListener message, byte[] data) throws ParseException {
        message.read(factory.createContext(new StreamTransport(new ByteArrayInputStream(data))));
    }
}
