package unnamed;

/**
 * Implementations get a status code and an object; nothing here interprets either.
 */
public interface DeliveryCallback {

	/**
	 * Receives a status code together with an accompanying object.
	 */
	void deliver(int status, Object obj);
}
