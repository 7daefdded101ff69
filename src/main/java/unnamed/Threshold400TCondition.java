package unnamed;

/**
 * Met only when the race is ready, starts at 400, and track power is at most brakeV's points.
 */
final class Threshold400TCondition extends ConditionBase {
  Threshold400TCondition(AchievementController controller, String name, ParamDef[] params, Race race) {
    super(name, params);
    this.car = race;
  }

  private final Race car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int power = car.getTrack().getPower();
    if ((car.getStartPosition() != 400) || (power > Upgrade.brakeV.points)) {
      return false;
    }
    return true;
  }
}
