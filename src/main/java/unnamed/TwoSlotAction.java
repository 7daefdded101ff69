package unnamed;

final class TwoSlotAction extends ProviderTask {
	TwoSlotAction(AchievementStore owner, String name, int extraSlots,
			Filter condition, HasId bonusProvider, AchievementKind kind) {
		// extraSlots is ignored; the base always receives 2 here.
		super(owner, name, 2, condition, bonusProvider, kind);
	}
}
