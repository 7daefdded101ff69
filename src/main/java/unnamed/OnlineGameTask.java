/*
 * Fetches an online battle for the given mode, level and distance through EloApi, using the
 * owner's password, and passes the response to the callback. On ApiException the callback receives
 * null for both arguments.
 */
package unnamed;

final class OnlineGameTask implements Runnable {

    private final NetworkApi       owner;
    private final Object            mode;
    private final int             level, distance;
    private final Listener callback;

    OnlineGameTask (NetworkApi owner, Object mode, int level, int distance, Listener callback) {
        this.owner = owner;
        this.mode = mode;
        this.level = level;
        this.distance = distance;
        this.callback = callback;
    }

    public void run () {
        try {
            // debug message, built and discarded
            new StringBuffer ().append ("getOnlineGame() mode ").append (mode)
                    .append (" level ").append (level)
                    .append (" distance ").append (distance)
                    .toString ();
            BattleResponse race = this.getRace (mode, level, distance);
            // The callback gets the race from the response plus the response wrapped by
            // NetworkApi.wrapResult.
            callback.dispatch (race.getRace (), NetworkApi.wrapResult (owner, race));
        } catch (ApiException e) {
            e.printStackTrace ();
            callback.dispatch (null, null);
        }
    }

    private BattleResponse getRace (Object mode, int level, int distance) throws ApiException {
        BattleResponse race;
        // Mode is compared by identity; a mode that is neither eloBattle nor basicBattle makes
        // getRace return null.
        if (mode == ValueConstants.eloBattle)
            race = EloApi.fetchEloBattle (NetworkApi.getPassword (owner), level, distance);
        else if (mode == ValueConstants.basicBattle)
            race = EloApi.fetchBasicBattle (NetworkApi.getPassword (owner), level, distance);
        else return null;
        return race;
    }
}
