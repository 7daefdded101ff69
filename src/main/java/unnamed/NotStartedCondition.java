package unnamed;

final class NotStartedCondition implements Filter {
	NotStartedCondition(AchievementStore owner) {

	}

	public final boolean accept(Property data) {
		// Accepts only while Counter.installVersion holds -1; data and owner are ignored.
		if (Counter.installVersion.getValue() == -1)
			return true;
		return false;
	}
}
