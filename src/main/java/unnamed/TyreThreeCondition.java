package unnamed;

/**
 * Met only when the race is ready, starts at 800, and the best time is at most tyreIII's points.
 */
final class TyreThreeCondition extends ConditionBase {
  TyreThreeCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.race = race;
  }

  private final dy race;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(race)) {
      return false;
    }
    int time = race.getTruck().getTicks();
    if ((race.getDistance() != 800) || (time > Upgrade.tyreIII.timeLimit)) {
      return false;
    }
    return true;
  }
}
