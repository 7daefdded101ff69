/*
 * Checked exception for game errors, with or without a message.
 */
package unnamed;

public class GameException extends Exception {
    public GameException() {
    }
    
    public GameException(final String message) {
        super(message);
    }
}
