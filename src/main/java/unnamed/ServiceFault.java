/*
 * Checked exception that carries a StatusCode, read back with getFault.
 */
package unnamed;

public final class ServiceFault extends Exception {

	private final StatusCode code;

	public ServiceFault(StatusCode code) {
		this.code = code;
	}

	public final StatusCode getFault() {
		return code;
	}
}
