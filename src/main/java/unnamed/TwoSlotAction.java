package unnamed;

final class TwoSlotAction extends ProviderTask {
	TwoSlotAction(AchievementStore owner, String name, int operation,
			Filter filter, HasId amountSource, AchievementKind kind) {
		// operation is ignored; the base always receives 2 here.
		super(owner, name, 2, filter, amountSource, kind);
	}
}
