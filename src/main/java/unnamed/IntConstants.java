/*
 * Static constants and helpers only. The Integer fields give callers the same boxed objects every
 * time, so keys and values built from them match by reference as well as by equals. The string
 * helpers split simple "word, separator, rest" text.
 */
package unnamed;

/**
 * Shared boxed ints (Counter keys, ValueConstants, SizeConstants) and small string helpers.
 */
public final class IntConstants {
    /**
     * Each field is created once with new Integer, so it is one shared object; a fresh new
     * Integer(3) equals INT_3 but is not the same reference.
     */
    public static final Integer INT_0 = new Integer(0);
    public static final Integer INT_1 = new Integer(1);
    public static final Integer INT_2 = new Integer(2);
    public static final Integer INT_3 = new Integer(3);
    public static final Integer INT_4 = new Integer(4);
    public static final Integer INT_5 = new Integer(5);
    public static final Integer INT_6 = new Integer(6);
    public static final Integer INT_7 = new Integer(7);
    public static final Integer INT_8 = new Integer(8);
    public static final Integer INT_9 = new Integer(9);
    public static final Integer INT_10 = new Integer(10);
    public static final Integer INT_11 = new Integer(11);
    public static final Integer INT_12 = new Integer(12);
    public static final Integer INT_13 = new Integer(13);
    public static final Integer INT_14 = new Integer(14);
    public static final Integer INT_15 = new Integer(15);
    public static final Integer INT_16 = new Integer(16);
    public static final Integer INT_17 = new Integer(17);
    public static final Integer INT_18 = new Integer(18);
    public static final Integer INT_19 = new Integer(19);
    public static final Integer INT_20 = new Integer(20);
    public static final Integer INT_21 = new Integer(21);
    public static final Integer INT_22 = new Integer(22);

    /**
     * True for null, "" and text made only of spaces.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            // trim drops leading and trailing spaces first, so " 42 " gives 42. Null text, "",
            // "abc" or a number beyond the int range all end in the catch and give defaultValue.
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * The text before the first separator, or the whole text when there is none.
     */
    public static String firstWord(String text, char separator) {
        // E.g. "ab cd ef" with ' ' gives "ab".
        int index = text.indexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }

    /**
     * The text after the first separator, or "" when there is none.
     */
    public static String textAfterSpace(String text, char separator) {
        // E.g. "ab cd ef" with ' ' gives "cd ef", and a separator as the last character gives "".
        int index = text.indexOf(separator);
        return index < 0 ? "" : text.substring(index + 1);
    }
}
