package unnamed;

final class Threshold400PCondition extends ConditionBase {
  Threshold400PCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.car = race;
  }

  private final dy car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int time = car.getTrack().getTicks();
    if ((car.getStartPosition() != 400) || (time > Upgrade.brakeI.points)) {
      return false;
    }
    return true;
  }
}
