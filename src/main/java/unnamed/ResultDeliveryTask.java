/*
 * Captures all inputs at construction and, when run, makes one blocking server call, then calls
 * the callback once at the end of run with a result or null.
 */
package unnamed;

/**
 * Sends a tournament result with its race and hands the callback the stage the server gives. A
 * refused race (a disqualification) still gives a result carrying its status; a failed call gives
 * null.
 */
final class ResultDeliveryTask implements Runnable {
    private final NetworkApi owner;
    private final NameCallback callback;
    private final int level;
    private final int distance;
    private final int time;
    private final byte[] data;

    ResultDeliveryTask(NetworkApi owner, NameCallback callback, int level, int distance, int time, byte[] data) {
        this.owner = owner;
        this.callback = callback;
        this.level = level;
        this.distance = distance;
        this.time = time;
        this.data = data;
    }

    public final void run() {
        RatingResult result;
        try {
            // On success the stage comes from the server and the status is Success.
            result = new RatingResult(BattleService.reportResult(NetworkApi.getPassword(owner), 0, level, distance, time, data), StatusCode.Success, data);
        } catch (ApiException e) {
            StatusCode status = NetworkApi.toStatus(e.getError());
            // An error that toStatus cannot map gives null, the same as a failed call.
            result = status == null ? null : new RatingResult(0, status, data);
        } catch (NumberFormatException e) {
            // A NumberFormatException from the call is also answered with null.
            result = null;
        }
        callback.onResult(result);
    }
}
