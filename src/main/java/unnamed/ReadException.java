/*
 * Thrown by StreamTransport when it is used in the wrong direction or its stream raises an
 * IOException, carrying that exception's text.
 */
package unnamed;

/**
 * The transport under a Context failed: the stream ended early or could not be written.
 */
public class ReadException extends ParseException {
    public ReadException(String message) {
        super(message);
    }
}
