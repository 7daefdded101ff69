package unnamed;

final class Level800Condition extends ConditionBase {

    private final dy owner;

    Level800Condition(AchievementController achievementController, String str, IntValue[] intValueArr, dy race) {
        super(str, intValueArr);
        this.owner = race;
    }

    /**
     * True only when the owner is ready, starts at exactly 800 and the best time is at most
     * LEVEL_800.limit. property is not read.
     */
    protected final boolean isEnabled(Property property) {
        if (AchievementController.isReady(this.owner)) {
            int time = this.owner.getTrack().getTicks();
            if (this.owner.getStartPosition() == 800 && time <= Thresholds.LEVEL_800.limit) {
                return true;
            }
            return false;
        }
        return false;
    }
}
