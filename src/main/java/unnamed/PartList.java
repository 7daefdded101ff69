/*
 * Keeps UpgradeSlot entries in insertion order in a Vector and answers queries over them by linear
 * scan; resetAll and setAllActive change the new flag and state of the slots in place.
 */
package unnamed;

import java.util.Vector;

// PartList - collection of UpgradeSlot objects

public final class PartList {
    private Vector parts = new Vector();

    public final void addPart(UpgradeSlot slot) {
        parts.addElement(slot);
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size minus
     * one.
     */
    public final UpgradeSlot getPart(int index) {
        return (UpgradeSlot) parts.elementAt(index);
    }

    /**
     * Returns the backing Vector itself, so changes made through it alter this list.
     */
    public final Vector getParts() {
        return parts;
    }

    /**
     * True if any slot is owned; false for an empty list.
     */
    public final boolean anyOwned() {
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            UpgradeSlot slot = (UpgradeSlot) parts.elementAt(i);
            if (slot.isOwned()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any slot is fitted; false for an empty list.
     */
    public final boolean anyFitted() {
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            UpgradeSlot slot = (UpgradeSlot) parts.elementAt(i);
            if (slot.isFitted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first slot whose id matches, or null when none does.
     */
    public final UpgradeSlot findById(int id) {
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            UpgradeSlot slot;
            if ((slot = (UpgradeSlot) parts.elementAt(i)).getId() == id) {
                return slot;
            }
        }
        return null;
    }

    /**
     * Clears the new flag on every slot and sets state 1 only on the empty ones.
     */
    public final void resetAll() {
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            UpgradeSlot slot;
            (slot = (UpgradeSlot) parts.elementAt(i)).setNew(false);
            if (slot.isEmpty()) {
                slot.setState(1);
            }
        }
    }

    /**
     * Sets the new flag only on slots that are not empty; empty ones keep their flag.
     */
    public final void setAllActive() {
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            UpgradeSlot slot;
            if (!(slot = (UpgradeSlot) parts.elementAt(i)).isEmpty()) {
                slot.setNew(true);
            }
        }
    }
}
