/*
 * Condition that reads the RaceScore from the event's first value and passes only won races whose
 * target dy.isPlayable accepts, so races with other targets never count.
 */
package unnamed;

/**
 * Counts the races won among those that count for records; the statistics screen shows it over the races run.
 */
final class LossAchievementTask extends ConditionBase {
    LossAchievementTask(final AchievementStore owner, final String name, final int operation, final IntValue[] values) {
        super(name, operation, values);
    }

    protected final boolean isEnabled(final Property event) {
        final RaceScore score = (RaceScore) event.getValue(0);
        return dy.isPlayable(score.getTarget()) && score.isWon();
    }
}
