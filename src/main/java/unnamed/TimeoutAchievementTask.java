package unnamed;

/**
 * Counts the races lost since the game started (AchievementStore resets it at start).
 */
final class TimeoutAchievementTask extends ConditionBase {
    TimeoutAchievementTask(final AchievementStore owner, final String name, final int operation, final IntValue[] values) {
        super(name, operation, values);
    }

    protected final boolean isEnabled(final Property event) {
        final RaceScore score = (RaceScore) event.getValue(0);
        return dy.isPlayable(score.getTarget()) && !score.isWon();
    }
}
