/*
 * Base service that runs a table of Node modifiers on each event it hears. onResult picks the
 * nodes that match and accept the event, works out an amount and hands it to applyOperation for
 * each node's target values. Subclasses install the table with setModifiers and hook into start
 * and the per-frame update through loadSave, initialize and updateSave.
 */
package unnamed;

/**
 * A service whose modifiers turn the events it hears into changes of int values. Each Node names
 * the event it answers, its operation, an optional filter and amount source, and the values it
 * changes. Operations: 1 adds one, 2 keeps the larger of the value and the amount, 3 keeps the
 * smaller, 4 adds the amount.
 */
public class ModifierHandler extends BaseApi {
    /**
     * Empty until setModifiers runs, so events heard before that change nothing.
     */
    private Node[] modifiers = new Node[0];

    protected final void setModifiers(final Node[] modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Start hooks for subclasses: loadSave runs first, then initialize.
     */
    protected void onStart() {
        super.onStart();
        loadSave();
        initialize();
    }

    protected void loadSave() {
    }

    public void initialize() {
    }

    /**
     * Runs every frame with the time step; subclasses save in updateSave.
     */
    protected void update(final float delta) {
        super.update(delta);
        updateSave(delta);
    }

    protected void updateSave(final float delta) {
    }

    /**
     * The amount comes from the node's provider, else from the event value at the node's index,
     * else from costFor. Null nodes are skipped.
     */
    public void onResult(final Property event) {
        super.onResult(event);
        for (int i = 0; i < modifiers.length; ++i) {
            final Node node = modifiers[i];
            // Every node whose event name matches is applied, so several nodes can answer one
            // event.
            if (node == null || !event.hasName(node.eventName)) {
                continue;
            }
            // The filter is asked before isEnabled, so an isEnabled with side effects runs only
            // for events the filter passes.
            if ((node.filter != null && !node.filter.accept(event)) || !node.isEnabled(event)) {
                continue;
            }
            int amount;
            if (node.amountSource != null) {
                amount = node.amountSource.getId();
            } else if (node.valueIndex >= 0) {
                // The event value at that index must be an Integer, or the cast fails.
                amount = ((Integer) event.getValue(node.valueIndex)).intValue();
            } else {
                amount = node.costFor(event);
            }
            // onActivate runs after the amount is taken and before the values change.
            node.onActivate();
            applyOperation(node.operation, amount, node.createItems());
        }
    }

    public void applyOperation(final int operation, final int amount, final IntValue[] values) {
        for (int i = 0; i < values.length; ++i) {
            final IntValue value = values[i];
            final int current = value.getValue();
            switch (operation) {
                // This operation ignores the amount; e.g. 4 becomes 5.
                case 1:
                    value.setValue(current + 1);
                    break;
                case 2:
                    // E.g. with current 7, an amount of 9 sets 9 and an amount of 5 leaves 7.
                    if (amount > current) {
                        value.setValue(amount);
                    }
                    break;
                case 3:
                    if (amount < current) {
                        value.setValue(amount);
                    }
                    break;
                case 4:
                    value.setValue(current + amount);
                    break;
                // Any other operation leaves the values as they are.
                default:
                    break;
            }
        }
    }
}
