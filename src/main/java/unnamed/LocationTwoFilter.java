package unnamed;

final class LocationTwoFilter extends ConditionBase {
    LocationTwoFilter(AchievementController manager, String flag, IntValue[] values) {
        super(flag, values);
    }

    /**
     * Passes only when the event's first value is locationTwo, compared by identity.
     */
    protected final boolean isEnabled(Property result) {
        CareerLocation location = (CareerLocation)result.getValue(0);
        return location == CareerLocation.locationTwo;
    }
}
