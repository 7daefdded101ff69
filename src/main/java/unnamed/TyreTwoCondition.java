package unnamed;

/**
 * Met only when the race is ready, starts at 800, and the best time is at most tyreII's points.
 */
final class TyreTwoCondition extends ConditionBase {
  TyreTwoCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.race = race;
  }

  private final dy race;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(race)) {
      return false;
    }
    int time = race.getTruck().getTicks();
    if ((race.getDistance() != 800) || (time > Upgrade.tyreII.timeLimit)) {
      return false;
    }
    return true;
  }
}
