/*
 * Condition that ignores the event and, on every check, asks the career object reached through the
 * controller stored at construction.
 */
package unnamed;

/**
 * Met when every career level has its best result (hd.isAllPerfect).
 */
final class GarageReadyCondition extends ConditionBase {
  private final AchievementController controller;

  GarageReadyCondition(AchievementController controller, String name, IntValue[] params) {
    super(name, params);
    this.controller = controller;
  }

  protected final boolean isEnabled(Property property) {
    return AchievementController.getCareer(controller).isAllPerfect();
  }
}
