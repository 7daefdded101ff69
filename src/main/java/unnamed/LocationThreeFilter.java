/*
 * Condition that passes only when the first value of the result property is
 * CareerLocation.locationThree. The controller argument is not kept.
 */
package unnamed;

final class LocationThreeFilter extends ConditionBase {
    LocationThreeFilter(AchievementController controller, String name, IntValue[] params) {
        super(name, params);
    }

    protected final boolean isEnabled(Property result) {
        CareerLocation location = (CareerLocation) result.getValue(0);
        return location == CareerLocation.locationThree;
    }
}
