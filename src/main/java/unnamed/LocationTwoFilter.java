/*
 * Condition that passes only when the first value of the result property is
 * CareerLocation.locationTwo. The controller argument is not kept.
 */
package unnamed;

final class LocationTwoFilter extends ConditionBase {
    LocationTwoFilter(AchievementController controller, String name, IntValue[] params) {
        super(name, params);
    }

    protected final boolean isEnabled(Property result) {
        CareerLocation location = (CareerLocation)result.getValue(0);
        return location == CareerLocation.locationTwo;
    }
}
