/*
 * Met only when the race is ready, its distance is 400 and the truck's tick count is at most
 * brakeI's timeLimit, so an equal count still passes.
 */
package unnamed;

final class Threshold400PCondition extends ConditionBase {
  Threshold400PCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.race = race;
  }

  private final dy race;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(race)) {
      return false;
    }
    int time = race.getTruck().getTicks();
    if ((race.getDistance() != 400) || (time > Upgrade.brakeI.timeLimit)) {
      return false;
    }
    return true;
  }
}
