package unnamed;

final class OwnerIntValue extends ConditionBase {
	private final AchievementStore owner;

	OwnerIntValue(AchievementStore owner, String name, int statusCap,
			IntValue[] costs) {
		// statusCap is ignored and the base always gets 4; cost comes from the resolved owner.
		super(name, 4, costs);
		this.owner = owner;
	}

	protected final int costFor(Property data) {
		return AchievementStore.resolve(this.owner).getCost();
	}
}
