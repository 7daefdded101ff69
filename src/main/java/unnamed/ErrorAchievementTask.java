package unnamed;

final class ErrorAchievementTask extends ConditionBase {
    ErrorAchievementTask(AchievementStore store, final String s, final int n, final Filter filter, final HasId filterField, final IntValue[] properties) {
        // The filter field is not passed on, and the cost is 1012 whatever the property.
        super(s, 2, filter, null, properties);
    }

    @Override
    protected final int costFor(final Property property) {
        return 1012;
    }

    
}
