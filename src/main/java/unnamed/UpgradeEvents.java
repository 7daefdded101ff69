/*
 * Fits upgrade parts to trucks, saves the trucks, and announces the changes as named events. A
 * purchase goes through tryInstall: spendMoney, then applyUpgradeSet on the active truck, then
 * saveTrucks. applyFromGarage and purchaseUpgrade fit parts without charging. applyUpgradeSet
 * keeps a single fitted part per PartList, and removeUpgrade unfits one part. Event names are this
 * class's name followed by a suffix, built in the static block. The rating helpers compare a car's
 * extra value with limits derived from its max level.
 */
package unnamed;

import java.util.Vector;

public class UpgradeEvents extends BaseApi {
    private static String className;
    private static String upgradesChangeEvent;
    private static String levelChangeEvent;
    private static String installedEvent;
    private static Class cachedUpgradeEventsClass;
    private static Class cachedTruckManagerClass;
    private static Class cachedTruckStorageClass;

    /**
     * Groups the car's upgrade slots by the part's type and picks the list by the slot's tier. The
     * car only selects the list; tryInstall charges the player and fits the part to the active
     * truck.
     */
    public final int installUpgrade(UpgradeSlot slot, Driver car) {
        UpgradeInfo info = slot.getItem();
        Vector set = Achievement.groupByType(info.upgradeType, car.getStats().getUpgradeSlots());
        return tryInstall(slot, (PartList)set.elementAt(slot.getTier()));
    }

    /**
     * Return codes: 0 means paid and the level rose, 1 means spendMoney refused, and 2 means paid
     * but the level did not rise. Trucks are saved whenever money was spent.
     */
    public static int tryInstall(UpgradeSlot slot, PartList list) {
        int result = 2;
        Class playerDataClass = cachedTruckManagerClass == null
                ? (cachedTruckManagerClass = findClass("unnamed.lo")) : cachedTruckManagerClass;

        lo playerData = (lo)GameApp.registry.get(playerDataClass);
        if (playerData.spendMoney(slot.getPrice())) {
            Class events = cachedUpgradeEventsClass == null
                    ? (cachedUpgradeEventsClass = findClass("unnamed.UpgradeEvents")) : cachedUpgradeEventsClass;

            UpgradeEvents upgradeEvents = (UpgradeEvents)GameApp.registry.get(events);
            Class accountClass = cachedTruckManagerClass == null
                    ? (cachedTruckManagerClass = findClass("unnamed.lo")) : cachedTruckManagerClass;

            lo account = (lo)GameApp.registry.get(accountClass);
            // applyUpgradeSet returns true only when the max level rose, so 0 does not just mean
            // the part was fitted.
            if (upgradeEvents.applyUpgradeSet(slot, list, account.getActiveTruck())) {
                result = 0;
            }

            Class storageClass = cachedTruckStorageClass == null
                    ? (cachedTruckStorageClass = findClass("unnamed.TruckStorage")) : cachedTruckStorageClass;

            ((TruckStorage)GameApp.registry.get(storageClass)).saveTrucks();
        } else {
            result = 1;
        }

        return result;
    }

    /**
     * Uses the same list lookup as installUpgrade, but goes through purchaseUpgrade, which charges
     * nothing.
     */
    public final int applyFromGarage(UpgradeSlot slot, Driver car) {
        CarStatistics stats = car.getStats();
        UpgradeInfo info = slot.getItem();
        Vector list = Achievement.groupByType(info.upgradeType, stats.getUpgradeSlots());
        return purchaseUpgrade(slot, (PartList)list.elementAt(slot.getTier()), car);
    }

    /**
     * Always saves the trucks and fires installedEvent with a null payload. Returns 0 if the max
     * level rose and 2 otherwise.
     */
    public final int purchaseUpgrade(UpgradeSlot slot, PartList list, Driver car) {
        boolean applied = false;
        Class upgradeClass = cachedUpgradeEventsClass == null
                ? (cachedUpgradeEventsClass = findClass("unnamed.UpgradeEvents")) : cachedUpgradeEventsClass;

        UpgradeEvents upgradeEvents = (UpgradeEvents)GameApp.registry.get(upgradeClass);
        applied = upgradeEvents.applyUpgradeSet(slot, list, car);
        Class storageClass = cachedTruckStorageClass == null
                ? (cachedTruckStorageClass = findClass("unnamed.TruckStorage")) : cachedTruckStorageClass;

        ((TruckStorage)GameApp.registry.get(storageClass)).saveTrucks();
        this.fireEvent(installedEvent, null);
        return applied ? 0 : 2;
    }

    /**
     * Returns 10 when extra is at least the low limit and below the high limit, 9 when it is above
     * the high limit, and 0 otherwise, including when it equals the high limit. At max level 0 the
     * limits are 50 and 94.4, so 60 gives 10, 95 gives 9 and 40 gives 0. At level 12 the limits
     * are 80 and 77.6, the window is empty, and the result is only 9 or 0.
     */
    public static int getRating(Driver car) {
        float extra = car.getExtra();
        if (extra >= getThresholdLow(car) && extra < getThresholdHigh(car)) {
            return 10;
        } else {
            return extra > getThresholdHigh(car) ? 9 : 0;
        }
    }

    /**
     * Parts in one list are exclusive. The matching id is applied and marked owned and fitted;
     * every other part is unfitted and revoked if owned. All parts lose the new flag. Returns true only
     * when the level rose.
     */
    public final boolean applyUpgradeSet(UpgradeSlot slot, PartList list, Driver car) {
        // The level is captured before any part changes, so the comparison reflects this call
        // alone.
        int oldLevel = car.getMaxLevel();
        boolean changed = false;
        CarStatistics stats = car.getStats();
        Vector parts = list.getParts();
        int len = parts.size();

        for(int i = 0; i < len; ++i) {
            UpgradeSlot upgrade = (UpgradeSlot)parts.elementAt(i);
            upgrade.setNew(false);
            if (upgrade.getId() == slot.getId()) {
                changed |= stats.applyUpgrade(slot);
                upgrade.markOwned(true);
                upgrade.setFitted(true);
            } else {
                upgrade.setFitted(false);
                if (upgrade.isOwned()) {
                    changed |= stats.revokeUpgrade(upgrade);
                }
            }
        }

        // Tuning is recomputed before the max level is read again, so the new level includes the
        // changes above.
        car.applyTuning();
        int newLevel = car.getMaxLevel();
        boolean levelChanged = newLevel > oldLevel;
        if (levelChanged) {
            // The payload is the car, the new level and the old level.
            this.fireEvent(levelChangeEvent, new Object[]{car, new Integer(newLevel), new Integer(oldLevel)});
        }

        if (changed) {
            // Fires when any apply or revoke reported a change, even if the level stayed the same.
            this.fireEvent(upgradesChangeEvent, new Object[]{car, new Boolean(levelChanged), slot});
        }

        return levelChanged;
    }

    /**
     * Removes each part of the list from the active truck. Returns true if any removal lowered the
     * max level.
     */
    public final boolean removeAll(PartList list) {
        boolean changed = false;
        Vector parts = list.getParts();
        int len = parts.size();

        for(int i = 0; i < len; ++i) {
            UpgradeSlot slot = (UpgradeSlot)parts.elementAt(i);
            changed |= this.removeUpgrade(slot, list);
        }

        return changed;
    }

    /**
     * An id not found in the list returns false and changes nothing. Otherwise the part is
     * unfitted and revoked on the active truck's stats. Returns true only when the max level
     * dropped.
     */
    public final boolean removeUpgrade(UpgradeSlot slot, PartList list) {
        Class trucksManagerClass = cachedTruckManagerClass == null
                ? (cachedTruckManagerClass = findClass("unnamed.lo")) : cachedTruckManagerClass;

        lo trucksManager = (lo)GameApp.registry.get(trucksManagerClass);
        Driver car = trucksManager.getActiveTruck();
        UpgradeSlot actualSlot = list.findById(slot.getId());
        if (actualSlot == null) {
            return false;
        } else {
            int oldLevel = car.getMaxLevel();
            actualSlot.setFitted(false);
            boolean changed = car.getStats().revokeUpgrade(slot);
            car.applyTuning();
            int newLevel = car.getMaxLevel();
            boolean levelChanged = newLevel < oldLevel;
            if (levelChanged) {
                this.fireEvent(levelChangeEvent, new Object[]{car, new Integer(newLevel), new Integer(oldLevel)});
            }

            if (changed) {
                this.fireEvent(upgradesChangeEvent, new Object[]{car, new Boolean(levelChanged), slot});
            }

            return levelChanged;
        }
    }

    /**
     * Rises by 2.5 per level: 50 at level 0 and 75 at level 10.
     */
    public static float getThresholdLow(Driver car) {
        return 50.0F * (1.0F + (float)car.getMaxLevel() / 20.0F);
    }

    /**
     * Falls by 1.4 per level: 94.4 at level 0 and 80.4 at level 10.
     */
    public static float getThresholdHigh(Driver car) {
        return 100.0F - 1.4F * (float)(car.getMaxLevel() + 4);
    }

    private static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Listeners must match these exact strings, each made of the class name and a fixed
        // suffix.
        className = (cachedUpgradeEventsClass == null
                ? (cachedUpgradeEventsClass = findClass("unnamed.UpgradeEvents")) : cachedUpgradeEventsClass).getName();
        upgradesChangeEvent = className + "EVENT_TRUCKS_UPGRADES_CHANGE";
        levelChangeEvent = className + "EVENT_TRUCKS_UPGRADE_LEVEL_CHANGE";
        installedEvent = className + "EVENT_PLAYER_INSTALLED_UPGRADE";
        String purchasedEvent = className + "EVENT_PLAYER_PURCHASED_UPGRADE";
    }
}
