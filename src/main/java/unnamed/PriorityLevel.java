package unnamed;

/**
 * The battle type a BattleResponse carries, kept as the number the server sent.
 */
public final class PriorityLevel {
    private final int level;

    private PriorityLevel(int level) {
        this.level = level;
    }

    public static PriorityLevel fromLevel(int level) {
        return new PriorityLevel(level);
    }

    public final int getLevel() {
        return level;
    }

    public final boolean equals(Object o) {
        return o instanceof PriorityLevel && ((PriorityLevel) o).level == level;
    }

    public final int hashCode() {
        return level;
    }

    public final String toString() {
        return Integer.toString(level);
    }
}
