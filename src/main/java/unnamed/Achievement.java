/*
 * Sorts the upgrade slots of one unit type into a vector holding one PartList per tier, and marks
 * each slot as new when the tier below has no fitted part. The constructors store nothing.
 */
package unnamed;

import java.util.Vector;

public class Achievement
{
    public Achievement(final int distance, final int phase, final EngineModel engineModel) {
        UnitConverter.displaySpeed(engineModel.getVelocity());
    }
    
    public Achievement(final int distance, final Driver driver) {
        this(distance, 0, driver);
    }
    
    public Achievement() {
    }
    
    // groups upgrade slots by tier into part list
    public static Vector groupByType(final int requiredType, final Vector slots) {
        int prevTier = -1;
        Vector result = new Vector(6);
        for (int i = 0, size = slots.size(); i < size; ++i) {
            final UpgradeSlot slot = (UpgradeSlot) slots.elementAt(i);
            if (slot.getUnit() == requiredType) {
                final int tier = slot.getTier();
                PartList list = null;
                // A tier change starts a new list; a repeated tier fetches its list by tier index
                // and moves it to the end, so matching slots must come in ascending tier order
                // from 0 without gaps.
                if (prevTier != tier) {
                    list = new PartList();
                }
                else {
                    list = (PartList) result.elementAt(tier);
                    result.removeElement(list);
                }
                final int slotTier = slot.getTier();
                // Tier 0 is never new. For tiers 0, 0, 1, the third slot is new only if the tier-0
                // list has no fitted part.
                slot.setNew(slotTier > 0 && !((PartList) result.elementAt(slotTier - 1)).anyFitted());
                list.addPart(slot);
                result.addElement(list);
                prevTier = tier;
            }
        }
        return result;
    }
}
