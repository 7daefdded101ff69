/*
 * Service screen that keeps two item lists, created fresh in onStart, filled through addPrimary
 * and addSecondary, and emptied whenever a race-received event reaches onResult. Starting also
 * attaches the class named unnamed.dy, so onStart must run before any add call.
 */
package unnamed;

import java.util.Vector;

public class ItemListScreen extends BaseApi {
	private static Class dyClass;

	public static final Integer COLOR_A = new Integer(-2048196353);
	public static final Integer COLOR_B = new Integer(12648447);
	public static final Integer COLOR_C = new Integer(-352321281);
	public static final Integer COLOR_D = new Integer(16776447);

	public static final Integer COLOR_E = new Integer(-2048196353);
	public static final Integer COLOR_F = new Integer(-352321281);

	public ItemListScreen() {

	}

	private Vector primaryItems;
	private Vector secondaryItems;

	/**
	 * The lists are created here, so add calls before the service starts throw
	 * NullPointerException.
	 */
	protected final void onStart() {
		super.onStart();
		primaryItems = new Vector();
		secondaryItems = new Vector();
		// The class "unnamed.dy" is loaded once and cached; a missing class becomes
		// NoClassDefFoundError.
		attach(dyClass == null ? (dyClass = loadClass("unnamed.dy"))
				: dyClass);
	}

	/**
	 * Turns a missing class into an error, so callers need no checked-exception handling.
	 */
	private static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}

	public final void addPrimary(final ConfigLoader item) {
		primaryItems.addElement(item);
	}

	public final void onResult(final Property data) {
		// The base handler runs first; only after it does a race-received event drop every item
		// from both lists.
		super.onResult(data);

		if (data.hasName(dy.RACE_RECEIVED_EVENT)) {
			primaryItems.removeAllElements();
			secondaryItems.removeAllElements();
		}
	}

	public final void addSecondary(final Achievement item) {
		secondaryItems.addElement(item);
	}
}
