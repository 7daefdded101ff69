/*
 * Immutable value built by ResultDeliveryTask: on success stage is the server's answer, on a
 * refusal stage is 0 and error holds the mapped status.
 */
package unnamed;

/**
 * The server's answer to a tournament result: the stage reached, the check's status and the
 * uploaded race.
 */
public final class RatingResult {
    public final int stage;
    public final StatusCode error;
    public final byte[] data;

    public RatingResult(int stage, StatusCode error, byte[] data) {
        this.stage = stage;
        this.error = error;
        this.data = data;
    }

    public final String toString() {
        return "RatingResult stage:" + stage + " error:" + error;
    }
}
