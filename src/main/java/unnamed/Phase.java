/*
 * Fixed set of six Phase instances, one per value 0 to 5, shared so that instances can be compared
 * by identity.
 */
package unnamed;

/**
 * One of six phase values, 0 to 5.
 */
public final class Phase {
	private static Phase ZERO = new Phase(0);
	private static Phase ONE = new Phase(1);
	private static Phase TWO = new Phase(2);
	private static Phase THREE = new Phase(3);
	public static final Phase FOUR = new Phase(4);
	private static Phase FIVE = new Phase(5);

	private final int value;

	private Phase(int i) {
		this.value = i;
	}

	public final int getValue() {
		return this.value;
	}

	public final static Phase fromValue(int src) {
		switch (src) {
		case 0:
			return ZERO;
		case 1:
			return ONE;
		case 2:
			return TWO;
		case 3:
			return THREE;
		case 4:
			return FOUR;
		case 5:
			return FIVE;
		}
		// Values outside 0 to 5, such as 6 or -1, yield null rather than an instance.
		return null;
	}
}
