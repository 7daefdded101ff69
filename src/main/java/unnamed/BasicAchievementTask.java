package unnamed;

final class BasicAchievementTask extends ConditionBase {
    BasicAchievementTask(final AchievementStore store, final String s, final int n, final Filter filter, final HasId filterField, final IntValue[] properties) {
        // The mode is always 2; store and n are not passed on.
        super(s, 2, filter, filterField, properties);
    }
}
