/*
 * Defines a fixed set of named int statistics, each backed by a PropertyStore entry under its own
 * key, with a default used when no Integer is stored there. bindStore must run on a counter before
 * getValue or setValue, as its store starts null. setValue writes the value and marks the store
 * dirty, leaving the actual save to the store. increment reads, adds one and writes back through
 * the same path.
 */
package unnamed;

public final class Counter implements IntValue {
    public static final Counter racesRun;
    public static final Counter racesWon;
    public static final Counter best400Time;
    public static final Counter best800Time;

    public static final Counter best1600Time;
    public static final Counter moneyEarned;

    public static final Counter nitroEarned;

    public static final Counter distanceDriven;
    public static final Counter quickRacesWon;

    public static final Counter timedRacesWon;
    public static final Counter tournamentsWon;

    public static final Counter careerRaces;


    public static final Counter timedRaces;
    public static final Counter quickRaces;
    public static final Counter faceToFaceRaces;

    public static final Counter tournamentRaces;
    public static final Counter keyGRaces;

    public static final Counter blindRaces;
    public static final Counter installVersion;


    public static final Counter launches;
    public static final Counter trucksRepaired;
    public static final Counter sessionLosses;
    public static final Counter battlesStarted;

    /**
     * All 23 counters, in the order of their keys IntConstants.INT_0 through INT_22, so one loop
     * over it reaches each counter once.
     */
    public static final Counter[] values;
    /**
     * Returned by getValue when the store has no Integer under key.
     */
    private int defaultValue;
    private Object key;
    private PropertyStore store;

    private Counter( int defaultValue, Object key ) {
        this.defaultValue = defaultValue;
        this.key = key;
    }

    public final int getValue() {
        // Falls back to defaultValue when the entry is missing or is not exactly an Integer.
        return store.getInt(key, defaultValue );
    }

    public final void setValue( int value ) {
        store.putInt( key, value );
        // putInt already sets the dirty flag; markDirty sets it again, with the same result.
        store.markDirty();
    }


    static void bindStore( Counter counter, PropertyStore store ) {
        // A counter may be rebound at any time; later reads and writes go to the new store.
        counter.store = store;
    }

    static void increment( Counter counter ) {
        // No overflow check: at 2147483647 the next value wraps to -2147483648.
        counter.setValue( counter.getValue() + 1 );
    }

    static {
        racesRun = new Counter( 0, IntConstants.INT_0 );
        racesWon = new Counter( 0, IntConstants.INT_1 );
        // The three best-time counters default to Integer.MAX_VALUE, 2147483647, rather than 0.
        best400Time = new Counter( 2147483647, IntConstants.INT_2 );
        best800Time = new Counter( 2147483647, IntConstants.INT_3 );
        best1600Time = new Counter( 2147483647, IntConstants.INT_4 );
        moneyEarned = new Counter( 0, IntConstants.INT_5 );
        nitroEarned = new Counter( 0, IntConstants.INT_6 );
        distanceDriven = new Counter( 0, IntConstants.INT_7 );
        quickRacesWon = new Counter( 0, IntConstants.INT_8 );
        timedRacesWon = new Counter( 0, IntConstants.INT_9 );
        tournamentsWon = new Counter( 0, IntConstants.INT_10 );
        careerRaces = new Counter( 0, IntConstants.INT_11 );
        timedRaces = new Counter( 0, IntConstants.INT_12 );
        quickRaces = new Counter( 0, IntConstants.INT_13 );
        faceToFaceRaces = new Counter( 0, IntConstants.INT_14 );
        tournamentRaces = new Counter( 0, IntConstants.INT_15 );
        keyGRaces = new Counter( 0, IntConstants.INT_16 );
        blindRaces = new Counter( 0, IntConstants.INT_17 );
        // installVersion defaults to -1 rather than 0 when no value is stored.
        installVersion = new Counter( -1, IntConstants.INT_18 );
        launches = new Counter( 0, IntConstants.INT_19 );
        trucksRepaired = new Counter( 0, IntConstants.INT_20 );
        sessionLosses = new Counter( 0, IntConstants.INT_21 );
        battlesStarted = new Counter( 0, IntConstants.INT_22 );
        values = new Counter[] { Counter.racesRun, Counter.racesWon, Counter.best400Time, Counter.best800Time, Counter.best1600Time, Counter.moneyEarned, Counter.nitroEarned, Counter.distanceDriven, Counter.quickRacesWon, Counter.timedRacesWon, Counter.tournamentsWon, Counter.careerRaces, Counter.timedRaces, Counter.quickRaces, Counter.faceToFaceRaces, Counter.tournamentRaces, Counter.keyGRaces, Counter.blindRaces, Counter.installVersion, Counter.launches, Counter.trucksRepaired, Counter.sessionLosses, Counter.battlesStarted };
    }
}
