package unnamed;

/**
 * Met only when the race is ready, starts at 800, and the best time is at most tyreIII's points.
 */
final class TyreThreeCondition extends ConditionBase {
  TyreThreeCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.car = race;
  }

  private final dy car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int time = car.getTrack().getTicks();
    if ((car.getStartPosition() != 800) || (time > Upgrade.tyreIII.points)) {
      return false;
    }
    return true;
  }
}
