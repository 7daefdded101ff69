package unnamed;

/**
 * TEST_DRIVE, TUNE_TEST and keyK all hold 347. They are distinct Short objects, so == tells them
 * apart while equals() does not.
 */
public final class ShortValues {

    public static final Short CAREER = new Short((short) 62);
    public static final Short TIMED = new Short((short) 104);
    public static final Short QUICK = new Short((short) 290);
    public static final Short FACE_TO_FACE = new Short((short) 123);
    public static final Short TEST_DRIVE = new Short((short) 347);
    public static final Short TOURNAMENT = new Short((short) 369);
    public static final Short keyG = new Short((short) 331);
    public static final Short TUTORIAL = new Short((short) 381);
    public static final Short BLIND = new Short((short) 48);
    public static final Short TUNE_TEST = new Short((short) 347);
    public static final Short keyK = new Short((short) 347);
    /**
     * The daily race DailyRaceCounter counts: the tournament (daily shoot-out).
     */
    public static final Short DAILY = TOURNAMENT;
}
