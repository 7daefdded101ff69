/*
 * Met only when boostV's goal is still unreached and the race score targets TOURNAMENT, is won and
 * has turn 10.
 */
package unnamed;

final class FlagTenCondition extends ConditionBase {
  FlagTenCondition(AchievementController controller, String name, IntValue[] params) {
    super(name, params);
  }

  protected final boolean isEnabled(Property property) {
    RaceScore score = (RaceScore)property.getValue(0);
    if ((Upgrade.boostV.isGoalReached()) || (score.getTarget() != ShortValues.TOURNAMENT)) {
      return false;
    }
    if (!score.isWon()) {
      return false;
    }
    if (score.getTurn() != 10) {
      return false;
    }
    return true;
  }
}
