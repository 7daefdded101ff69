package unnamed;

final class RegisterTask implements Runnable {

    private final NetworkApi game;

    RegisterTask (NetworkApi game) {
        this.game = game;
    }

    public void run () {
        // Registration runs only when takeAttempt is non-zero. Otherwise the task does nothing.
        if (NetworkApi.takeAttempt (game) != 0) try {
            NetworkApi.setUser (game, UserService.registerUser (NetworkApi.getPlayerName (game), Phase.FOUR, NetworkApi.getCountryCode (game)));
            game.sendEvent (NetworkApi.eventRegistered, game.readName ());
        } catch (ApiException e) {
            ErrorCode err;
            // A rejected country code sets the country code to "PI" and registers again at once.
            if ((err = e.getError ()) == ErrorCode.COUNTRY_CODE_INCORRECT) {
                NetworkApi.setCountryCode (game, "PI");
                GameApp.runInThread (NetworkApi.getRegisterTask (game));
            } else if (err == ErrorCode.NAME_PROFANE
                    || err == ErrorCode.NAME_EXISTS || err == ErrorCode.NAME_INCORRECT
                    || err == ErrorCode.NAME_TOO_LONG || err == ErrorCode.NAME_TOO_SHORT) {
                // Name errors call renewPlayerName before registering again.
                NetworkApi.renewPlayerName (game);
                GameApp.runInThread (NetworkApi.getRegisterTask (game));
            } else if (err != ErrorCode.NOT_FOUND
                    && (err == ErrorCode.SERVER_CONNECTION_FAILED
                    || err == ErrorCode.SERVER_BUSY)) {
                // Connection failures and a busy server retry after 10000 ms (10 s). Other errors
                // are not retried.
                GameApp.scheduleDelayed (NetworkApi.getRegisterTask (game), 10000L);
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
