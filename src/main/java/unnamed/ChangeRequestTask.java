package unnamed;

/**
 * Sends a user name change on its own thread and reports the outcome to the owner as an event.
 */
final class ChangeRequestTask implements Runnable {
	private final String userName;
	private final String newValue;
	private final NetworkApi owner;

	ChangeRequestTask(final NetworkApi owner, final String userName, final String newValue) {
		this.owner = owner;
		this.userName = userName;
		this.newValue = newValue;
	}

	@Override
	public final void run() {
		try {
			UserChangeRequest request;
			(request = new UserChangeRequest(userName)).setName(newValue);
			new StringBuffer().append("userChangeRequest: ").append(request).toString();
			UserService.setUserAdditionalInfo(request);
			// Stored locally only after the remote call has returned without an exception.
			GameApp.settings.setNetworkName(newValue);
			owner.sendEvent(NetworkApi.eventNameChanged, owner.readName());
		} catch(ApiException ex) {
			ApiException apiError;
			(apiError = ex).printStackTrace();
			owner.sendEvent(NetworkApi.eventNetworkError, new Object[] { SizeConstants.valueTwo, apiError.getError(), NetworkApi.describeError(owner, apiError.getError()) });
		} catch(Exception e) {
			owner.sendEvent(NetworkApi.eventNetworkError, new Object[] { SizeConstants.valueTwo, null, null });
		}
	}
}
