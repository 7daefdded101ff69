/*
 * Uploads a recorded battle (time plus data bytes) through EloApi with the owner's password and
 * reports the outcome to the callback. Each path ends in exactly one onResult call, null when
 * something fails.
 */
package unnamed;

final class QuickBattleSender implements Runnable {

    private final NetworkApi       owner;
    private final Object            mode;
    private final int             level, distance, time;
    private final byte            data[];
    private final NameCallback  callback;

    QuickBattleSender (NetworkApi owner, Object mode, int level, int distance, int time, byte data[], NameCallback callback) {
        this.owner = owner;
        this.mode = mode;
        this.level = level;
        this.distance = distance;
        this.time = time;
        this.data = data;
        this.callback = callback;
    }

    public void run () {
        try {
            // debug message, built and discarded
            new StringBuffer ().append ("sendQuickBattleBasicRecord() mode ").append (mode)
                    .append (" level ").append (level)
                    .append (" distance ").append (distance)
                    .append (" time ").append (time)
                    .append (" len ").append (data.length)
                    .toString ();
            // Elo uploads have their own catch for any Exception, so a failure here also passes
            // null to the callback.
            if (mode == ValueConstants.eloBattle) {
                try {
                    // The upload's return value is paired with the same data bytes in a new
                    // RecordEntry.
                    callback.onResult (new RecordEntry (EloApi.uploadEloBattle (NetworkApi.getPassword (owner), level, distance, time, data), data));
                } catch (Exception e) {
                    e.printStackTrace ();
                    callback.onResult (null);
                }
            } else if (mode == ValueConstants.basicBattle) {
                // If this throws ApiException, the outer catch prints it and the callback receives
                // null.
                EloApi.uploadBasicBattle (NetworkApi.getPassword (owner), level, distance, time, data);
                // A basic upload returns no entry of its own, so the callback receives
                // NetworkApi's default entry.
                callback.onResult (NetworkApi.getDefaultEntry ());
            } else {
                // Any other mode uploads nothing and reports null.
                callback.onResult (null);
            }
        } catch (ApiException e) {
            e.printStackTrace ();
            callback.onResult (null);
        }
    }
}
