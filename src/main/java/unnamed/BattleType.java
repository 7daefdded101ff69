package unnamed;

/**
 * The battle type a BattleResponse carries, kept as the number the server sent.
 */
public final class BattleType {
    private final int value;

    private BattleType(int value) {
        this.value = value;
    }

    public static BattleType fromValue(int value) {
        return new BattleType(value);
    }

    public final int getValue() {
        return value;
    }

    public final boolean equals(Object o) {
        return o instanceof BattleType && ((BattleType) o).value == value;
    }

    public final int hashCode() {
        return value;
    }

    public final String toString() {
        return Integer.toString(value);
    }
}
