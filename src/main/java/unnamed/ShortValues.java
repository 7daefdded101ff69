package unnamed;

/**
 * Keys E, J and K all hold 347. They are distinct Short objects, so == tells them apart while
 * equals() does not.
 */
public final class ShortValues {

    public static final Short keyA = new Short((short) 62);
    public static final Short keyB = new Short((short) 104);
    public static final Short keyC = new Short((short) 290);
    public static final Short keyD = new Short((short) 123);
    public static final Short keyE = new Short((short) 347);
    public static final Short keyF = new Short((short) 369);
    public static final Short keyG = new Short((short) 331);
    public static final Short keyH = new Short((short) 381);
    public static final Short keyI = new Short((short) 48);
    public static final Short keyJ = new Short((short) 347);
    public static final Short keyK = new Short((short) 347);
    /**
     * The daily race DailyRaceCounter counts: the tournament (daily shoot-out).
     */
    public static final Short DAILY = keyF;
}
