/*
 * Fixed set of level constants. The constructor is private, so only these eight objects exist and
 * levels can be compared with ==, while level holds the plain number.
 */
package unnamed;

/**
 * The truck level a tournament region is raced at.
 */
public final class RaceLevel {
    public static final RaceLevel LEVEL_1 = new RaceLevel(1);
    public static final RaceLevel LEVEL_2 = new RaceLevel(2);
    public static final RaceLevel LEVEL_3 = new RaceLevel(3);
    public static final RaceLevel LEVEL_4 = new RaceLevel(4);
    public static final RaceLevel LEVEL_6 = new RaceLevel(6);
    public static final RaceLevel LEVEL_7 = new RaceLevel(7);
    public static final RaceLevel LEVEL_9 = new RaceLevel(9);
    public static final RaceLevel LEVEL_10 = new RaceLevel(10);

    public final int level;

    private RaceLevel(final int level) {
        this.level = level;
    }
}
