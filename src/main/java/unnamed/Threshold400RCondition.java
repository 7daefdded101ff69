package unnamed;

/**
 * Met only when the race is ready, starts at 400, and the best time is at most brakeIII's points.
 */
final class Threshold400RCondition extends ConditionBase {
  Threshold400RCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.race = race;
  }

  private final dy race;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(race)) {
      return false;
    }
    int time = race.getTruck().getTicks();
    if ((race.getDistance() != 400) || (time > Upgrade.brakeIII.timeLimit)) {
      return false;
    }
    return true;
  }
}
