/*
 * Fetches a rating string for one uid and passes the callback the integer found at position level,
 * or null if the fetch throws an ApiException.
 */
package unnamed;

final class RatingFetchTask implements Runnable {
	private final String uid;
	private final int level;
	private final NameCallback callback;
	private final NetworkApi owner;

	RatingFetchTask(NetworkApi owner, String uid, int level, NameCallback callback) {
		this.owner = owner;
		this.uid = uid;
		this.level = level;
		this.callback = callback;
	}
	
	public final void run() {
		try {
			String response = EloApi.fetchEloRate(uid);
			new StringBuffer().append("level ").append(this.level).append(" uid ").append(uid).toString();
			new StringBuffer().append("receiveRating ").append(response).toString();
			
			// The response is split on '~' and field number level is parsed, with -1 as the
			// fallback. level must be below the field count, because only ApiException is caught.
			String[] values = SystemUtils.split(response, "~");
			Integer rating = new Integer(IntConstants.parseIntOrDefault(values[this.level], -1));
			callback.onResult(rating);
		} catch (ApiException e) {
			e.printStackTrace();
			callback.onResult(null);
		}
	}
}
