package unnamed;

final class CountSource implements HasId {

    private final AchievementStore owner;

    CountSource(AchievementStore owner) {
        this.owner = owner;
    }

    /**
     * The race's top speed in km/h, cast to int.
     */
    public final int getId() {
        return (int) AchievementStore.getRace(owner).getMaxSpeedKmh();
    }
}
