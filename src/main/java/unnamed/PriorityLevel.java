/*
 * Value wrapper around an int. fromValue always makes a new object, so instances are compared with
 * equals, which, like hashCode and toString, goes by the number alone.
 */
package unnamed;

/**
 * The battle type a BattleResponse carries, kept as the number the server sent.
 */
public final class PriorityLevel {
    private final int value;

    private PriorityLevel(int value) {
        this.value = value;
    }

    public static PriorityLevel fromValue(int value) {
        return new PriorityLevel(value);
    }

    public final int getValue() {
        return value;
    }

    public final boolean equals(Object o) {
        return o instanceof PriorityLevel && ((PriorityLevel) o).value == value;
    }

    public final int hashCode() {
        return value;
    }

    public final String toString() {
        return Integer.toString(value);
    }
}
