/*
 * One-method interface, tick, taking no arguments and returning nothing.
 */
package unnamed;

public interface Ticker {
	void tick();
}
