/*
 * Filters achievement events. The event's first value is read as a RaceScore, and isEnabled passes
 * only a won score whose target is TOURNAMENT and whose turn is 10.
 */
package unnamed;

/**
 * Counts tournament races (TOURNAMENT) won at level 10.
 */
final class BonusAchievementTask extends ConditionBase {
    BonusAchievementTask(final AchievementStore owner, final String name, final int operation, final IntValue[] values) {
        super(name, operation, values);
    }

    protected final boolean isEnabled(final Property event) {
        final RaceScore score = (RaceScore) event.getValue(0);
        return score.getTarget() == ShortValues.TOURNAMENT && score.isWon() && score.getTurn() == 10;
    }
}
