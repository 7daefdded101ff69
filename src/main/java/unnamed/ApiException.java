/*
 * Carries the ErrorCode of a failed server call and uses that code's message as its own. The form
 * without arguments means GENERIC_ERROR.
 */
package unnamed;

/**
 * Unchecked failure of a server call; getError tells which.
 */
public class ApiException extends RuntimeException {
    private final ErrorCode error;

    public ApiException() {
        this(ErrorCode.GENERIC_ERROR);
    }

    public ApiException(ErrorCode error) {
        super(error.getMessage());
        this.error = error;
    }

    public final ErrorCode getError() {
        return error;
    }
}
