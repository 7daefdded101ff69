/*
 * One-method callback interface that accepts a ResultListener2 target.
 */
package unnamed;

public interface Receiver {
	void accept( ResultListener2 target );
}
