package unnamed;

final class NetworkRequestTask implements Runnable {

    private final NetworkApi owner;

    NetworkRequestTask (NetworkApi owner) {
        this.owner = owner;
    }

    public void run () {
        // Registration runs only when takeAttempt is non-zero. Otherwise the task does nothing.
        if (NetworkApi.takeAttempt (owner) != 0) try {
            NetworkApi.setUser (owner, UserService.registerUser (NetworkApi.getPlayerName (owner), Phase.FOUR, NetworkApi.getCountryCode (owner)));
            owner.sendEvent (NetworkApi.eventRegistered, owner.readName ());
        } catch (ApiException e) {
            ErrorCode err;
            // A rejected country code sets the country code to "PI" and registers again at once.
            if ((err = e.getError ()) == ErrorCode.COUNTRY_CODE_INCORRECT) {
                NetworkApi.setCountryCode (owner, "PI");
                GameApp.runInThread (NetworkApi.getRegisterTask (owner));
            } else if (err == ErrorCode.NAME_PROFANE
                    || err == ErrorCode.NAME_EXISTS || err == ErrorCode.NAME_INCORRECT
                    || err == ErrorCode.NAME_TOO_LONG || err == ErrorCode.NAME_TOO_SHORT) {
                // Name errors call renewPlayerName before registering again.
                NetworkApi.renewPlayerName (owner);
                GameApp.runInThread (NetworkApi.getRegisterTask (owner));
            } else if (err != ErrorCode.NOT_FOUND
                    && (err == ErrorCode.SERVER_CONNECTION_FAILED
                    || err == ErrorCode.SERVER_BUSY)) {
                // Connection failures and a busy server retry after 10000 ms (10 s). Other errors
                // are not retried.
                GameApp.scheduleDelayed (NetworkApi.getRegisterTask (owner), 10000L);
            }
            // The error event is sent for every ApiException, including those that already queued
            // a retry.
            owner.sendEvent (NetworkApi.eventNetworkError, new Object[] { SizeConstants.valueOne, err, null });
            // debug message, built and discarded
            new StringBuffer ().append ("Network api error : ").append (err).toString ();
            e.printStackTrace ();
        }
    }
}
