package unnamed;

final class PrimaryAction extends ProviderTask {
	PrimaryAction(AchievementStore owner, String name,
			int operation, Filter filter, HasId amountSource,
			AchievementKind kind) {
		// operation, filter and amountSource are dropped; the base gets 1 and nulls.
		super(owner, name, 1, null, null, kind);
	}

	protected final Driver getTruck() {
		return (Driver) this.lastEvent.getValue(1);
	}
}
