/*
 * Acts as both the node and the single value it changes. createItems returns the task itself, so
 * ModifierHandler reads and writes the record through getValue and setValue, and both go straight
 * to the truck store on each call.
 */
package unnamed;

/**
 * A modifier whose value is one truck's record of its kind, kept in the truck store under
 * "<kind> <creation time>". The truck is the race's player truck unless a subclass names another.
 */
class ProviderTask extends Node implements IntValue {
    private final AchievementStore owner;
    private final AchievementKind kind;
    protected Property lastEvent;

    ProviderTask(final AchievementStore owner, final String name, final int operation, final Filter filter, final HasId amountSource, final AchievementKind kind) {
        super(name, operation, filter, amountSource);
        this.owner = owner;
        this.kind = kind;
    }

    protected Driver getTruck() {
        return AchievementStore.getRace(this.owner).getTruck();
    }

    protected boolean isEnabled(final Property event) {
        // Keeps the event for subclasses. A race without a truck disables the node, so key() is
        // never built without a truck.
        this.lastEvent = event;
        return getTruck() != null;
    }

    final IntValue[] createItems() {
        return new IntValue[] {this};
    }

    private String key() {
        return new StringBuffer().append(this.kind).append(' ').append(getTruck().getCreationTime()).toString();
    }

    public final int getValue() {
        return AchievementStore.getTruckStore(this.owner).getInt(key(), this.kind.defaultValue);
    }

    public final void setValue(final int value) {
        final PropertyStore store = AchievementStore.getTruckStore(this.owner);
        store.putInt(key(), value);
        // Flags the store as changed after every write.
        store.markDirty();
    }
}
