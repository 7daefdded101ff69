/*
 * Base type giving subclasses a protected enabled flag, initially true.
 */
package unnamed;

public abstract class EnabledBase {
	protected boolean enabled = true;
}
