package unnamed;

final class Threshold400PCondition extends ConditionBase {
  Threshold400PCondition(AchievementController controller, String name, ParamDef[] params, Race race) {
    super(name, params);
    this.car = race;
  }

  private final Race car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int power = car.getTrack().getPower();
    if ((car.getStartPosition() != 400) || (power > Upgrade.brakeI.points)) {
      return false;
    }
    return true;
  }
}
