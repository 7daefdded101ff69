/*
 * Condition whose amount is taken from the event by the index given to the base constructor, while
 * isEnabled looks only at the first event value, so zero is rejected as well.
 */
package unnamed;

/**
 * Adds the money the player receives; the amount is the event value at the given index.
 */
final class MoneyAchievementTask extends ConditionBase {
    MoneyAchievementTask(final AchievementStore owner, final String name, final int operation, final int index, final IntValue[] values) {
        super(name, operation, index, values);
    }

    /**
     * Spending fires the same event with a negative amount; it is no money received.
     */
    protected final boolean isEnabled(final Property event) {
        return ((Integer) event.getValue(0)).intValue() > 0;
    }
}
