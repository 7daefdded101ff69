package unnamed;

final class Level800Condition extends ConditionBase {

    private final Race owner;

    Level800Condition(AchievementController achievementController, String str, IntValue[] intValueArr, Race race) {
        super(str, intValueArr);
        this.owner = race;
    }

    /**
     * True only when the owner is ready, starts at exactly 800 and the track length is at most
     * LEVEL_800.limit. property is not read.
     */
    protected final boolean matches(Property property) {
        if (AchievementController.isReady(this.owner)) {
            int length = this.owner.getTrack().getLength();
            if (this.owner.getStartPosition() == 800 && length <= Thresholds.LEVEL_800.limit) {
                return true;
            }
            return false;
        }
        return false;
    }
}
