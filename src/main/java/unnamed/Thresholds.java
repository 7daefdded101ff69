package unnamed;

/**
 * Time limits (ms) of the later 800 m and first 1600 m achievement tiers, the timeLimit of the
 * Upgrade entries they unlock.
 */
public final class Thresholds {
    public static final Thresholds LEVEL_800 = new Thresholds(Upgrade.tyreIV.timeLimit);
    public static final Thresholds LEVEL_800_ALT = new Thresholds(Upgrade.tyreV.timeLimit);
    public static final Thresholds LEVEL_1600 = new Thresholds(Upgrade.engineI.timeLimit);

    public final int limit;

    private Thresholds(final int limit) {
        this.limit = limit;
    }
}
