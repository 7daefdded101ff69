package unnamed;

/**
 * Met only when the race is ready, starts at 800, and the best time is at most tyreI's points.
 */
final class Threshold800Condition extends ConditionBase {
  Threshold800Condition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.race = race;
  }

  private final dy race;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(race)) {
      return false;
    }
    int time = race.getTruck().getTicks();
    if ((race.getDistance() != 800) || (time > Upgrade.tyreI.timeLimit)) {
      return false;
    }
    return true;
  }
}
