package unnamed;

final class OwnerScoreProvider implements HasId {
	private final AchievementStore owner;

	OwnerScoreProvider(AchievementStore owner) {
		this.owner = owner;
	}

	/**
	 * Reads the player truck's race time on every call.
	 */
	public final int getId() {
		return AchievementStore.getRace(this.owner).getTruck()
				.getTicks();
	}
}
