package unnamed;

/**
 * Met only when the race is ready, starts at 800, and the best time is at most tyreII's points.
 */
final class TyreTwoCondition extends ConditionBase {
  TyreTwoCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.car = race;
  }

  private final dy car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int time = car.getTrack().getTicks();
    if ((car.getStartPosition() != 800) || (time > Upgrade.tyreII.points)) {
      return false;
    }
    return true;
  }
}
