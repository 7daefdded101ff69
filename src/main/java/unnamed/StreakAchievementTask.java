/*
 * Overrides only costFor: value 0 of the event has to be a RaceScore, and its nitro count is the
 * amount.
 */
package unnamed;

/**
 * Adds the nitro a race pays (RaceScore coins).
 */
final class StreakAchievementTask extends ConditionBase {
    StreakAchievementTask(final AchievementStore owner, final String name, final int operation, final IntValue[] values) {
        super(name, operation, values);
    }

    protected final int costFor(final Property event) {
        return ((RaceScore) event.getValue(0)).getNitro();
    }
}
