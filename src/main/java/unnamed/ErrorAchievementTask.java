package unnamed;

final class ErrorAchievementTask extends ConditionBase {
    ErrorAchievementTask(AchievementStore store, final String name, final int operation, final Filter filter, final HasId amountSource, final IntValue[] values) {
        // The amount source is not passed on, and the cost is 1012 whatever the property.
        super(name, 2, filter, null, values);
    }

    @Override
    protected final int costFor(final Property property) {
        return 1012;
    }

    
}
