package unnamed;

/**
 * Adds the money the player receives; the amount is the event value at the given index.
 */
final class MoneyAchievementTask extends ConditionBase {
    MoneyAchievementTask(final AchievementStore owner, final String name, final int kind, final int index, final IntValue[] values) {
        super(name, kind, index, values);
    }
}
