package unnamed;

/**
 * Met only when the score targets QUICK and is done, while intakeV's goal is unreached.
 */
final class ModeCCondition extends ConditionBase {
  ModeCCondition(AchievementController controller, String name, IntValue[] params) {
    super(name, params);
  }

  protected final boolean isEnabled(Property property) {
    RaceScore score = (RaceScore)property.getValue(0);
    if ((Upgrade.intakeV.isGoalReached()) || (score.getTarget() != ShortValues.QUICK)) {
      return false;
    }
    if (!score.isWon()) {
      return false;
    }
    return true;
  }
}
