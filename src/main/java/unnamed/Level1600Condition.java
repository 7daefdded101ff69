package unnamed;

final class Level1600Condition extends ConditionBase {

    private final Race owner;

    Level1600Condition(AchievementController achievementController, String str, IntValue[] intValueArr, Race race) {
        super(str, intValueArr);
        this.owner = race;
    }

    /**
     * True only when the owner is ready, starts at exactly 1600 and the track length is at most
     * LEVEL_1600.limit. property is not read.
     */
    protected final boolean matches(Property property) {
        if (AchievementController.isReady(this.owner)) {
            int length = this.owner.getTrack().getLength();
            if (this.owner.getStartPosition() == 1600 && length <= Thresholds.LEVEL_1600.limit) {
                return true;
            }
            return false;
        }
        return false;
    }
}
