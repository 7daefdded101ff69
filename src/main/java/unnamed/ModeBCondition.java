package unnamed;

/**
 * Met only when the score targets TIMED and is done, while exhaustV's goal is unreached.
 */
final class ModeBCondition extends ConditionBase {
  ModeBCondition(AchievementController controller, String name, IntValue[] params) {
    super(name, params);
  }

  protected final boolean isEnabled(Property property) {
    RaceScore score = (RaceScore)property.getValue(0);
    if ((Upgrade.exhaustV.isGoalReached()) || (score.getTarget() != ShortValues.TIMED)) {
      return false;
    }
    if (!score.isWon()) {
      return false;
    }
    return true;
  }
}
