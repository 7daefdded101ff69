package unnamed;

final class DataFetchTask implements Runnable {
	private final NameCallback callback;
	private final gk owner;
	
	DataFetchTask(gk owner, NameCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	public final void run() {
		try {
			CommandSequence sequence = UserCommandsFetcher.fetchCommands(gk.serialize(this.owner));
			callback.onResult(sequence);
		} catch (ApiException e) {
			// GENERIC_ERROR is not printed. On any ApiException the callback receives null.
			if (e.getError() != ErrorCode.GENERIC_ERROR) e.printStackTrace();
			callback.onResult(null);
		}
	}
}
