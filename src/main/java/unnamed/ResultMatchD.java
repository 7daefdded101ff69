/*
 * Condition that is enabled only when the property's first value is CareerLocation.locationFour,
 * compared by reference.
 */
package unnamed;

final class ResultMatchD extends ConditionBase {

    /**
     * The controller argument is ignored.
     */
    ResultMatchD(final AchievementController controller, final String name, final IntValue[] params) {
        super(name, params);
    }

    protected final boolean isEnabled(final Property property) {
        if ((CareerLocation) property.getValue(0) == CareerLocation.locationFour) {
            return true;
        }
        return false;
    }
}
