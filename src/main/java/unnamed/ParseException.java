/*
 * Checked exception, so every caller of a method that throws it must catch or declare it.
 */
package unnamed;

/**
 * A server reply or struct that cannot be read or written.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
