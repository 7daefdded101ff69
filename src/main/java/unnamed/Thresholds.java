package unnamed;

/**
 * Time limits (ms) of the later 800 m and first 1600 m achievement tiers, the points of the
 * Upgrade entries they unlock.
 */
public final class Thresholds {
    public static final Thresholds LEVEL_800 = new Thresholds(Upgrade.tyreIV.points);
    public static final Thresholds LEVEL_800_ALT = new Thresholds(Upgrade.tyreV.points);
    public static final Thresholds LEVEL_1600 = new Thresholds(Upgrade.engineI.points);

    public final int limit;

    private Thresholds(final int limit) {
        this.limit = limit;
    }
}
