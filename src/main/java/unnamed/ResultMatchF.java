/*
 * Condition that is enabled only when the property's first value is CareerLocation.locationSix,
 * compared by reference.
 */
package unnamed;

final class ResultMatchF extends ConditionBase {

    /**
     * The controller argument is ignored.
     */
    ResultMatchF(final AchievementController controller, final String name, final IntValue[] params) {
        super(name, params);
    }

    protected final boolean isEnabled(final Property property) {
        if ((CareerLocation) property.getValue(0) == CareerLocation.locationSix) {
            return true;
        }
        return false;
    }
}
