/*
 * Condition reading the RaceScore in the event's first value. Only a won race whose target is the
 * QUICK constant itself, compared by reference, passes.
 */
package unnamed;

/**
 * Counts quick races (QUICK) won.
 */
final class PointsAchievementTask extends ConditionBase {
    PointsAchievementTask(final AchievementStore owner, final String name, final int operation, final IntValue[] values) {
        super(name, operation, values);
    }

    protected final boolean isEnabled(final Property event) {
        final RaceScore score = (RaceScore) event.getValue(0);
        return score.getTarget() == ShortValues.QUICK && score.isWon();
    }
}
