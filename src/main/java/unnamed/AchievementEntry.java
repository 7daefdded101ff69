/*
 * A plain holder with public fields that achievement code fills and reads directly.
 */
package unnamed;

/**
 * One stored truck record: its kind, value and truck.
 */
public final class AchievementEntry {
    public AchievementKind kind;
    public int value;
    public Driver car;
}
