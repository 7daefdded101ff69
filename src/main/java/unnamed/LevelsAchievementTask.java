/*
 * Condition that takes the RaceScore from the event's first value; a race with any other target,
 * or a lost one, is not counted.
 */
package unnamed;

/**
 * Counts timed races (TIMED) won.
 */
final class LevelsAchievementTask extends ConditionBase {
    LevelsAchievementTask(final AchievementStore owner, final String name, final int operation, final IntValue[] values) {
        super(name, operation, values);
    }

    protected final boolean isEnabled(final Property event) {
        final RaceScore score = (RaceScore) event.getValue(0);
        return score.getTarget() == ShortValues.TIMED && score.isWon();
    }
}
