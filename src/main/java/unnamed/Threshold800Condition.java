package unnamed;

/**
 * Met only when the race is ready, starts at 800, and track power is at most tyreI's points.
 */
final class Threshold800Condition extends ConditionBase {
  Threshold800Condition(AchievementController controller, String name, ParamDef[] params, Race race) {
    super(name, params);
    this.car = race;
  }

  private final Race car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int power = car.getTrack().getPower();
    if ((car.getStartPosition() != 800) || (power > Upgrade.tyreI.points)) {
      return false;
    }
    return true;
  }
}
