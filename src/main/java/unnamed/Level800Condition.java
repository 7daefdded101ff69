package unnamed;

final class Level800Condition extends ConditionBase {

    private final dy race;

    Level800Condition(AchievementController controller, String name, IntValue[] params, dy race) {
        super(name, params);
        this.race = race;
    }

    /**
     * True only when the race is ready, starts at exactly 800 and the best time is at most
     * LEVEL_800.limit. property is not read.
     */
    protected final boolean isEnabled(Property property) {
        if (AchievementController.isReady(this.race)) {
            int time = this.race.getTruck().getTicks();
            if (this.race.getDistance() == 800 && time <= Thresholds.LEVEL_800.limit) {
                return true;
            }
            return false;
        }
        return false;
    }
}
