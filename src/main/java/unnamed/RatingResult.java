package unnamed;

/**
 * The server's answer to a tournament result: the stage reached, the check's status and the
 * uploaded race.
 */
public final class RatingResult {
    public final int rating;
    public final StatusCode error;
    public final byte[] data;

    public RatingResult(int rating, StatusCode error, byte[] data) {
        this.rating = rating;
        this.error = error;
        this.data = data;
    }

    public final String toString() {
        return "RatingResult stage:" + rating + " error:" + error;
    }
}
