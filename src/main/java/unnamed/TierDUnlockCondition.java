package unnamed;

/**
 * Met only when the race is ready, starts at 1600, and the best time is at most engineV's points.
 */
final class TierDUnlockCondition extends ConditionBase {
  TierDUnlockCondition(AchievementController controller, String name, IntValue[] params, dy race) {
    super(name, params);
    this.race = race;
  }

  private final dy race;

  protected final boolean isEnabled(Property property) {
    if (!AchievementController.isReady(race)) {
      return false;
    }
    int time = race.getTruck().getTicks();
    if ((race.getDistance() != 1600) || (time > Upgrade.engineV.timeLimit)) {
      return false;
    }
    return true;
  }
}
