package unnamed;

final class Level1600Condition extends ConditionBase {

    private final dy owner;

    Level1600Condition(AchievementController achievementController, String str, IntValue[] intValueArr, dy race) {
        super(str, intValueArr);
        this.owner = race;
    }

    /**
     * True only when the owner is ready, starts at exactly 1600 and the best time is at most
     * LEVEL_1600.limit. property is not read.
     */
    protected final boolean isEnabled(Property property) {
        if (AchievementController.isReady(this.owner)) {
            int time = this.owner.getTrack().getTicks();
            if (this.owner.getStartPosition() == 1600 && time <= Thresholds.LEVEL_1600.limit) {
                return true;
            }
            return false;
        }
        return false;
    }
}
