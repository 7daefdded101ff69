/*
 * Condition that is enabled only when the property's first value is CareerLocation.locationFive,
 * compared by reference.
 */
package unnamed;

final class ResultMatchE extends ConditionBase {

    /**
     * The controller argument is ignored.
     */
    ResultMatchE(final AchievementController controller, final String name, final IntValue[] params) {
        super(name, params);
    }

    protected final boolean isEnabled(final Property property) {
        if ((CareerLocation) property.getValue(0) == CareerLocation.locationFive) {
            return true;
        }
        return false;
    }
}
