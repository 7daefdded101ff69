/*
 * Sends a new name, together with the password, to the user service. It then stores the name in
 * the settings and posts a name-changed event carrying the name read back from the owner. API
 * failures post a network-error event with code 2, the error and its description, and any other
 * exception posts one with nulls.
 */
package unnamed;

final class ChangeRequestTask implements Runnable {
	private final String password;
	private final String name;
	private final NetworkApi owner;

	ChangeRequestTask(final NetworkApi owner, final String password, final String name) {
		this.owner = owner;
		this.password = password;
		this.name = name;
	}

	@Override
	public final void run() {
		try {
			UserChangeRequest request;
			(request = new UserChangeRequest(password)).setName(name);
			new StringBuffer().append("userChangeRequest: ").append(request).toString();
			UserService.setUserAdditionalInfo(request);
			// This is reached only when the service call returned without throwing, so a failed
			// request leaves the stored name unchanged.
			GameApp.settings.setNetworkName(name);
			owner.sendEvent(NetworkApi.eventNameChanged, owner.readName());
		} catch(ApiException ex) {
			ex.printStackTrace();
			owner.sendEvent(NetworkApi.eventNetworkError, new Object[] { SizeConstants.valueTwo, ex.getError(), NetworkApi.describeError(owner, ex.getError()) });
		} catch(Exception e) {
			owner.sendEvent(NetworkApi.eventNetworkError, new Object[] { SizeConstants.valueTwo, null, null });
		}
	}
}
