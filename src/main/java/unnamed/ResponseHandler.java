package unnamed;

final class ResponseHandler implements NameCallback {

    private final Race owner;
    private final Runnable onFailure;
    private final Runnable onSuccess;

    ResponseHandler(Race owner, Runnable onFailure, Runnable onSuccess) {
        this.owner = owner;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    public final void onResponse(Object value) {
        Response data = (Response) value;
        // A null response runs only onFailure. Otherwise server data is applied to the owner
        // before onSuccess runs.
        if (data == null) {
            onFailure.run();
            return;
        } else {
            Race.applyServerData(owner, data);
            onSuccess.run();
        }
    }
}
