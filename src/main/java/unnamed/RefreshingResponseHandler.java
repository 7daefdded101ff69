/*
 * Callback for a server reply: null runs only onFailure; otherwise the reply is applied with
 * dy.applyServerData, the owner's truck is replaced by a copy of dy.opponentOf(owner), and
 * onSuccess runs.
 */
package unnamed;

final class RefreshingResponseHandler implements NameCallback {

    private final dy owner;
    private final Runnable onFailure;
    private final Runnable onSuccess;

    RefreshingResponseHandler(dy owner, Runnable onFailure, Runnable onSuccess) {
        this.owner = owner;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    public final void onResult(Object value) {
        Response data = (Response) value;
        if (data == null) {
            onFailure.run();
            return;
        } else {
            dy.applyServerData(owner, data);
            this.owner.setTruck(dy.opponentOf(owner).copy());
            onSuccess.run();
        }
    }
}
