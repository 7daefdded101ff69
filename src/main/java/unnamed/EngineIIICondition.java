package unnamed;

/**
 * Met only when the race is ready, starts at 1600, and the best time is at most engineIII's points.
 */
final class EngineIIICondition extends ConditionBase {
  EngineIIICondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.car = race;
  }

  private final dy car;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(car)) {
      return false;
    }
    int time = car.getTrack().getTicks();
    if ((car.getStartPosition() != 1600) || (time > Upgrade.engineIII.points)) {
      return false;
    }
    return true;
  }
}
