package unnamed;

final class BasicAchievementTask extends ConditionBase {
    BasicAchievementTask(final AchievementStore store, final String name, final int operation, final Filter filter, final HasId amountSource, final IntValue[] values) {
        // The operation is always 2; store and operation are not passed on.
        super(name, 2, filter, amountSource, values);
    }
}
