/*
 * Fetches the user commands using the owner's commands password and passes the response to the
 * callback. If an ApiException is thrown, the callback gets null instead.
 */
package unnamed;

final class DataFetchTask implements Runnable {
	private final NameCallback callback;
	private final NetworkApi owner;
	
	DataFetchTask(NetworkApi owner, NameCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	public final void run() {
		try {
			UserCommandsResponse commands = UserCommandsFetcher.fetchCommands(NetworkApi.getCommandsPassword(this.owner));
			callback.onResult(commands);
		} catch (ApiException e) {
			// GENERIC_ERROR failures are not printed, but the callback still receives null.
			if (e.getError() != ErrorCode.GENERIC_ERROR) e.printStackTrace();
			callback.onResult(null);
		}
	}
}
