package unnamed;

final class OwnerScoreProvider implements HasId {
	private final AchievementStore owner;

	OwnerScoreProvider(AchievementStore owner) {
		this.owner = owner;
	}

	/**
	 * Reads the score on every call, so it follows the tracker's current value.
	 */
	public final int getId() {
		return AchievementStore.resolve(this.owner).getTracker()
				.getScore();
	}
}
