package unnamed;

/**
 * Met only when the race is ready, starts at 400, and track power is at most brakeIII's points.
 */
final class Threshold400RCondition extends ConditionBase {
  Threshold400RCondition(AchievementController controller, String name, ParamDef[] params, Race race) {
    super(name, params);
    this.car = race;
  }

  private final Race car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int power = car.getTrack().getPower();
    if ((car.getStartPosition() != 400) || (power > Upgrade.brakeIII.points)) {
      return false;
    }
    return true;
  }
}
