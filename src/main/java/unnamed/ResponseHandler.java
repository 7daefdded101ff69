/*
 * Callback for a server reply: null runs only onFailure; otherwise the reply is applied to owner
 * with dy.applyServerData, and then onSuccess runs, in that order.
 */
package unnamed;

final class ResponseHandler implements NameCallback {

    private final dy owner;
    private final Runnable onFailure;
    private final Runnable onSuccess;

    ResponseHandler(dy owner, Runnable onFailure, Runnable onSuccess) {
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
            onSuccess.run();
        }
    }
}
