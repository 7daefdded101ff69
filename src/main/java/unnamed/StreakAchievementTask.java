package unnamed;

/**
 * Adds the nitro a race pays (RaceScore coins).
 */
final class StreakAchievementTask extends ConditionBase {
    StreakAchievementTask(final AchievementStore owner, final String name, final int kind, final IntValue[] values) {
        super(name, kind, values);
    }

    protected final int costFor(final Property event) {
        return ((RaceScore) event.getValue(0)).getCoins();
    }
}
