package unnamed;

/**
 * A named int kept under one PropertyStore key. Keys must be distinct, or two counters would read
 * and write the same entry.
 */
public final class Counter implements IntValue {
    public static final Counter wins;
    public static final Counter losses;
    public static final Counter fastestGame;
    public static final Counter lowestScore;

    public static final Counter shortestRun;
    public static final Counter plays;

    public static final Counter streak;

    public static final Counter draws;
    public static final Counter points;

    public static final Counter levels;
    public static final Counter bonus;

    public static final Counter combo;


    public static final Counter misses;
    public static final Counter kills;
    public static final Counter deaths;

    public static final Counter resets;
    public static final Counter hints;

    public static final Counter undos;
    public static final Counter lastResult;


    public static final Counter tries;
    public static final Counter moves;
    public static final Counter timeouts;
    public static final Counter retries;

    public static final Counter[] values;
    private int defaultValue;
    private Object key;
    private PropertyStore store;

    /**
     * The constructor is private, so only the counters built in the static block exist.
     */
    private Counter( int defaultValue, Object key ) {
        this.defaultValue = defaultValue;
        this.key = key;
    }

    /**
     * Throws NullPointerException until bindStore has set a store. Returns the default while the
     * key holds no Integer.
     */
    public final int getValue() {
        return store.getInt(key, defaultValue );
    }

    /**
     * markDirty lets saveIfDirty write the change.
     */
    public final void setValue( int value ) {
        store.putInt( key, value );
        store.markDirty();
    }


    static void bindStore( Counter counter, PropertyStore store ) {
        counter.store = store;
    }

    /**
     * There is no bound check, so at 2147483647 the sum wraps to -2147483648.
     */
    static void increment( Counter counter ) {
        counter.setValue( counter.getValue() + 1 );
    }

    static {
        wins = new Counter( 0, IntConstants.INT_0 );
        losses = new Counter( 0, IntConstants.INT_1 );
        // These three read as 2147483647 until first set.
        fastestGame = new Counter( 2147483647, IntConstants.INT_2 );
        lowestScore = new Counter( 2147483647, IntConstants.INT_3 );
        shortestRun = new Counter( 2147483647, IntConstants.INT_4 );
        plays = new Counter( 0, IntConstants.INT_5 );
        streak = new Counter( 0, IntConstants.INT_6 );
        draws = new Counter( 0, IntConstants.INT_7 );
        points = new Counter( 0, IntConstants.INT_8 );
        levels = new Counter( 0, IntConstants.INT_9 );
        bonus = new Counter( 0, IntConstants.INT_10 );
        combo = new Counter( 0, IntConstants.INT_11 );
        misses = new Counter( 0, IntConstants.INT_12 );
        kills = new Counter( 0, IntConstants.INT_13 );
        deaths = new Counter( 0, IntConstants.INT_14 );
        resets = new Counter( 0, IntConstants.INT_15 );
        hints = new Counter( 0, IntConstants.INT_16 );
        undos = new Counter( 0, IntConstants.INT_17 );
        // Reads as -1 until first set.
        lastResult = new Counter( -1, IntConstants.INT_18 );
        tries = new Counter( 0, IntConstants.INT_19 );
        moves = new Counter( 0, IntConstants.INT_20 );
        timeouts = new Counter( 0, IntConstants.INT_21 );
        retries = new Counter( 0, IntConstants.INT_22 );
        // This line must stay after every assignment above, or the array would hold nulls. A new
        // counter must also be listed here to appear in values.
        values = new Counter[] { Counter.wins, Counter.losses, Counter.fastestGame, Counter.lowestScore, Counter.shortestRun, Counter.plays, Counter.streak, Counter.draws, Counter.points, Counter.levels, Counter.bonus, Counter.combo, Counter.misses, Counter.kills, Counter.deaths, Counter.resets, Counter.hints, Counter.undos, Counter.lastResult, Counter.tries, Counter.moves, Counter.timeouts, Counter.retries };
    }
}
