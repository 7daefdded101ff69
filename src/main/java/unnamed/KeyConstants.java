/*
 * Publishes 24 boxed Short constants for the values 0 to 26, skipping 2, 5 and 8, for any place
 * that needs a Short object. Each is built with new Short, so each constant is its own instance
 * and equals another by reference only if it is that same constant.
 */
package unnamed;

public interface KeyConstants {

    public static final Short VALUE_0 = new Short((short) 0);
    public static final Short VALUE_1 = new Short((short) 1);
    /**
     * There is no VALUE_2, nor VALUE_5 or VALUE_8.
     */
    static Short createValue3() {
        return new Short((short)3);
    }
    /**
     * VALUE_3, VALUE_6 and VALUE_9 get their values from helper calls during interface
     * initialization, and they hold 3, 6 and 9 just as the directly built constants do.
     */
    public static final Short VALUE_3 = createValue3();

    public static final Short VALUE_4 = new Short((short) 4);
    static Short createValue6() {
        return new Short((short)6);
    }
    public static final Short VALUE_6 = createValue6();

    public static final Short VALUE_7 = new Short((short) 7);
    static Short createValue9() {
        return new Short((short)9);
    }
    public static final Short VALUE_9 = createValue9();

    public static final Short VALUE_10 = new Short((short) 10);
    public static final Short VALUE_11 = new Short((short) 11);
    public static final Short VALUE_12 = new Short((short) 12);
    public static final Short VALUE_13 = new Short((short) 13);
    public static final Short VALUE_14 = new Short((short) 14);
    public static final Short VALUE_15 = new Short((short) 15);
    public static final Short VALUE_16 = new Short((short) 16);
    public static final Short VALUE_17 = new Short((short) 17);
    public static final Short VALUE_18 = new Short((short) 18);
    public static final Short VALUE_19 = new Short((short) 19);
    public static final Short VALUE_20 = new Short((short) 20);
    public static final Short VALUE_21 = new Short((short) 21);
    public static final Short VALUE_22 = new Short((short) 22);
    public static final Short VALUE_23 = new Short((short) 23);
    public static final Short VALUE_24 = new Short((short) 24);
    public static final Short VALUE_25 = new Short((short) 25);
    public static final Short VALUE_26 = new Short((short) 26);
}
