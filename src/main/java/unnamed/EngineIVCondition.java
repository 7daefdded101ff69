/*
 * Achievement condition that checks only the current race, not the event: readiness via
 * AchievementController.isReady, the race distance and the player truck's ticks.
 */
package unnamed;

/**
 * Met only when the race is ready, starts at 1600, and the best time is at most engineIV's points.
 */
final class EngineIVCondition extends ConditionBase {
  EngineIVCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.race = race;
  }

  private final dy race;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(race)) {
      return false;
    }
    int time = race.getTruck().getTicks();
    // A tick count equal to timeLimit passes, because only a larger one is rejected.
    if ((race.getDistance() != 1600) || (time > Upgrade.engineIV.timeLimit)) {
      return false;
    }
    return true;
  }
}
