package unnamed;

final class OwnerIntValue extends ConditionBase {
	private final AchievementStore owner;

	OwnerIntValue(AchievementStore owner, String name, int operation,
			IntValue[] values) {
		// operation is ignored and the base always gets 4; the amount is the race's length.
		super(name, 4, values);
		this.owner = owner;
	}

	protected final int costFor(Property data) {
		return AchievementStore.getRace(this.owner).getDistance();
	}
}
