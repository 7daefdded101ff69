package unnamed;

/**
 * Checked exception carrying the StatusCode of a failed call.
 */
public final class ServiceFault extends Exception {

	private final StatusCode code;

	public ServiceFault(StatusCode statuscode) {
		code = statuscode;
	}

	public final StatusCode getFault() {
		return code;
	}
}
