package unnamed;

final class NetworkRequestTask implements Runnable {

    private final NetworkApi game;

    NetworkRequestTask (NetworkApi game) {
        this.game = game;
    }

    public void run () {
        // Registration runs only when selfClass is non-zero. Otherwise the task does nothing.
        if (NetworkApi.selfClass (game) != 0) try {
            NetworkApi.setUser (game, UserService.registerUser (NetworkApi.getName (game), Phase.FOUR, NetworkApi.getPassword (game)));
            game.sendEvent (NetworkApi.eventRegistered, game.readName ());
        } catch (ApiException e) {
            ErrorCode err;
            // A rejected country code sets the user to "PI" and starts the retry task at once.
            if ((err = e.getError ()) == ErrorCode.COUNTRY_CODE_INCORRECT) {
                NetworkApi.setUser (game, "PI");
                GameApp.runInThread (NetworkApi.getRetryTask (game));
            } else if (err == ErrorCode.NAME_PROFANE
                    || err == ErrorCode.NAME_EXISTS || err == ErrorCode.NAME_INCORRECT
                    || err == ErrorCode.NAME_TOO_LONG || err == ErrorCode.NAME_TOO_SHORT) {
                // Name errors call resetRetries before the retry task is started.
                NetworkApi.resetRetries (game);
                GameApp.runInThread (NetworkApi.getRetryTask (game));
            } else if (err != ErrorCode.NOT_FOUND
                    && (err == ErrorCode.SERVER_CONNECTION_FAILED
                    || err == ErrorCode.SERVER_BUSY)) {
                // Connection failures and a busy server retry after 10000 ms (10 s). Other errors
                // are not retried.
                GameApp.scheduleDelayed (NetworkApi.getRetryTask (game), 10000L);
            }
            // The error event is sent for every ApiException, including those that already queued
            // a retry.
            game.sendEvent (NetworkApi.eventNetworkError, new Object[] { SizeConstants.valueOne, err, null });
            // debug message, built and discarded
            new StringBuffer ().append ("Network api error : ").append (err).toString ();
            e.printStackTrace ();
        }
    }
}
