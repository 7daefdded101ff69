/*
 * Keeps two lists for one truck. slots holds one UpgradeSlot per part, in the order load receives
 * them. fitted holds the ids of fitted parts as Integer objects. Lookups by id go through
 * upgradeAt, a linear search, so ids missing from the model are skipped when stats are summed or
 * ids are restored. Call reset before loading another model, because load only appends.
 */
package unnamed;

import java.util.Vector;

/**
 * The upgrade parts of one truck: a slot for every part of its model, in data order, and the ids
 * of the parts that are fitted. Stats are summed over the fitted parts.
 */
public final class CarStatistics {
    private final Vector slots = new Vector();
    private final Vector fitted = new Vector();

    public final void reset() {
        this.slots.removeAllElements();
        this.fitted.removeAllElements();
    }

    public final void load(final UpgradeInfo[] parts) {
        for (int i = 0; i < parts.length; ++i) {
            this.slots.addElement(new UpgradeSlot(parts[i]));
        }
    }

    /**
     * Level the fitted parts give: one level for every four parts, 0 with none, at most 8.
     */
    public final int getLevel() {
        // Adding 3 rounds up: 1 to 4 parts give 1, 5 parts give 2, and 29 or more give 8.
        return Math.min(8, (this.fitted.size() + 3) / 4);
    }

    public final Vector getUpgradeSlots() {
        return this.slots;
    }

    /**
     * The slot of the part with that id, or null.
     */
    public final UpgradeSlot upgradeAt(final int id) {
        for (int i = 0; i < this.slots.size(); ++i) {
            final UpgradeSlot slot = (UpgradeSlot) this.slots.elementAt(i);
            if (slot.getId() == id) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Sum of one stat column (see UpgradeInfo) over the fitted parts of one unit.
     */
    public final int getStat(final int unit, final int column) {
        int total = 0;
        for (int i = 0; i < this.fitted.size(); ++i) {
            final UpgradeSlot slot = this.upgradeAt(((Integer) this.fitted.elementAt(i)).intValue());
            // Ids without a slot, and parts of other units, add nothing.
            if (slot != null && slot.getUnit() == unit) {
                total += slot.getItem().valueFor(column);
            }
        }
        return total;
    }

    /**
     * Returns true when the part was not fitted before.
     */
    public final boolean applyUpgrade(final UpgradeSlot slot) {
        // Vector.contains compares with equals, so a new Integer finds the stored one.
        final Integer id = new Integer(slot.getId());
        if (this.fitted.contains(id)) {
            return false;
        }
        this.fitted.addElement(id);
        return true;
    }

    public final boolean revokeUpgrade(final UpgradeSlot slot) {
        // Returns false when the part was not fitted, and removes only one entry.
        return this.fitted.removeElement(new Integer(slot.getId()));
    }

    /**
     * Ids of the fitted parts.
     */
    public final int[] getFittedIds() {
        final int[] ids = new int[this.fitted.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = ((Integer) this.fitted.elementAt(i)).intValue();
        }
        return ids;
    }

    /**
     * Fits the parts with these ids; each becomes its group's active part.
     */
    public final void setFittedIds(final int[] ids) {
        // The list is rebuilt from ids. A repeated id is added once, because applyUpgrade skips it
        // the second time.
        this.fitted.removeAllElements();
        for (int i = 0; i < ids.length; ++i) {
            final UpgradeSlot slot = this.upgradeAt(ids[i]);
            if (slot != null) {
                slot.setFitted(true);
                this.applyUpgrade(slot);
            }
        }
    }

    /**
     * Ids of the parts ever paid for, fitted or not.
     */
    public final int[] getOwned() {
        // The slots are collected first so the array can be sized exactly. Ids come out in slot
        // order.
        final Vector owned = new Vector();
        for (int i = 0; i < this.slots.size(); ++i) {
            final UpgradeSlot slot = (UpgradeSlot) this.slots.elementAt(i);
            if (slot.isOwned()) {
                owned.addElement(slot);
            }
        }
        final int[] ids = new int[owned.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = ((UpgradeSlot) owned.elementAt(i)).getId();
        }
        return ids;
    }

    public final void setOwned(final int[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            final UpgradeSlot slot = this.upgradeAt(ids[i]);
            if (slot != null) {
                // This only marks parts as owned; parts that are already owned stay owned.
                slot.markOwned(true);
            }
        }
    }

    /**
     * Copies what is owned and fitted; both trucks must be of the same model.
     */
    public final void copyFrom(final CarStatistics other) {
        // Owned parts are copied first, then fitted ones. Ids that this model lacks are skipped.
        this.setOwned(other.getOwned());
        this.setFittedIds(other.getFittedIds());
    }
}
