/*
 * Callback that receives one Property result through onResult.
 */
package unnamed;

public interface ResultListener2 {
	void onResult(Property result);
}
