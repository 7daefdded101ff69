package unnamed;

final class Level1600Condition extends ConditionBase {

    private final dy race;

    Level1600Condition(AchievementController controller, String name, IntValue[] params, dy race) {
        super(name, params);
        this.race = race;
    }

    /**
     * True only when the race is ready, starts at exactly 1600 and the best time is at most
     * LEVEL_1600.limit. property is not read.
     */
    protected final boolean isEnabled(Property property) {
        if (AchievementController.isReady(this.race)) {
            int time = this.race.getTruck().getTicks();
            if (this.race.getDistance() == 1600 && time <= Thresholds.LEVEL_1600.limit) {
                return true;
            }
            return false;
        }
        return false;
    }
}
