package unnamed;

final class CountSource implements HasId {

    private final GameContext owner;

    CountSource(GameContext context) {
        owner = context;
    }

    /**
     * The player id is cast to int.
     */
    public final int getId() {
        return (int) GameContext.getCareerManager(owner).getPlayer().getPlayerId();
    }
}
