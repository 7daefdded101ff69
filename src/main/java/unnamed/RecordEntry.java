/*
 * Holds the outcome of a rating update, namely rating, its change, a status code, a payload and a
 * win streak, built from a parsed UpdateResult or from an error code alone.
 */
package unnamed;

public final class RecordEntry {
    public final int rating;
    public final int ratingDiff;
    public final StatusCode error;
    public final byte[] payload;
    private int winStreak;
    
    /**
     * The trailing byte only separates this signature from the package constructor with the same
     * leading parameters.
     */
    private RecordEntry(final int rating, final int ratingDiff, final StatusCode error, final byte[] payload, final int winStreak, final byte unused) {
        this.rating = rating;
        this.ratingDiff = ratingDiff;
        this.error = error;
        this.payload = payload;
        this.winStreak = winStreak;
    }

    private RecordEntry(final UpdateResult updateResult, final byte[] payload, final byte unused) {
        // Without a validation index the status is Success; with one, StatusCode.fromCode maps it.
        // The win streak starts at 0.
        this(updateResult.getRate(), updateResult.getDeltaRate(), updateResult.hasValidationIndex() ? StatusCode.fromCode(updateResult.getValidationIndex()) : StatusCode.Success, payload, 0, (byte)0);
    }

    public final String toString() {
        return "OG Result rating:" + this.rating + " ratingDiff:" + this.ratingDiff + " error:" + this.error + " winStreak:" + this.winStreak;
    }
    
    // only the error is kept; all other values are reset
    RecordEntry(final int rating, final int ratingDiff, final StatusCode error, final byte[] payload, final int winStreak) {
        this(0, 0, error, null, 0, (byte)0);
    }

    RecordEntry(final UpdateResult updateResult, final byte[] payload) {
        this(updateResult, payload, (byte)0);
    }
}
