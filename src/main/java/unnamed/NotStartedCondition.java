package unnamed;

final class NotStartedCondition implements Filter {
	NotStartedCondition(AchievementStore owner) {

	}

	public final boolean accept(Property data) {
		// Accepts only while Counter.lastResult holds -1; data and owner are ignored.
		if (Counter.lastResult.getValue() == -1)
			return true;
		return false;
	}
}
