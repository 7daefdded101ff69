package unnamed;

final class PrimaryAction extends ProviderTask {
	PrimaryAction(AchievementStore owner, String name,
			int extraSlots, Filter condition, HasId bonusProvider,
			AchievementKind kind) {
		// extraSlots, condition and bonusProvider are dropped; the base gets 1 and nulls.
		super(owner, name, 1, (Filter) null, (HasId) null, kind);
	}

	protected final Driver getSession() {
		return (Driver) this.args.getValue(1);
	}
}
