package unnamed;

/**
 * Like ResponseHandler, but after the server data is applied the owner's track is replaced with a
 * copy of its last track.
 */
final class RefreshingResponseHandler implements NameCallback {

    private final Race owner;
    private final Runnable onFailure;
    private final Runnable onSuccess;

    RefreshingResponseHandler(Race owner, Runnable onFailure, Runnable onSuccess) {
        this.owner = owner;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    public final void onResponse(Object value) {
        Response data = (Response) value;
        // A null response counts as a failure, and no data is applied.
        if (data == null) {
            onFailure.run();
            return;
        } else {
            Race.applyServerData(owner, data);
            this.owner.setTrack(Race.lastTrackOf(owner).copy());
            onSuccess.run();
        }
    }
}
