package unnamed;

/**
 * Passes a race event when the race counts for records (dy.isPlayable) and, unless the length is
 * -1, was run over that length.
 */
final class TypedMatchFilter implements Filter {
    private final AchievementStore owner;
    private final int length;

    TypedMatchFilter(final AchievementStore owner, final int length) {
        this.owner = owner;
        this.length = length;
    }

    public final boolean accept(final Property event) {
        final dy race = AchievementStore.getRace(this.owner);
        return dy.isPlayable(race.getTarget()) && (this.length == -1 || race.getDistance() == this.length);
    }
}
