/*
 * Condition that holds only when the event's first value is the CareerLocation.locationEight
 * instance; the owner argument is ignored.
 */
package unnamed;

final class LocationEightMatcher extends ConditionBase {
	LocationEightMatcher(AchievementController owner, String name,
			IntValue[] params) {
		super(name, params);
	}

	protected final boolean isEnabled(Property data) {
		CareerLocation location = (CareerLocation) data
				.getValue(0);
		if (location == CareerLocation.locationEight) {
			return true;
		}
		return false;
	}
}
