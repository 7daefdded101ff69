/*
 * Manages per-truck insurance, breakdowns and repairs, keeping all of their state in
 * GameApp.settings under keys ending in the truck's creation time. onResult reacts to
 * truck-loading, race-start, repair and breakage events. Breakage sets a truck's flags and starts
 * a repair timer, and repair clears them and enables insurance. rollBreakdown is polled during a
 * race to pick an item to break. buyInsurance charges fuel and stores a start/end window, which
 * getInsuranceTimeLeft and isInsured read back using getCurrentTime, while repair timers use the
 * system clock.
 */
package unnamed;

import java.util.Vector;

public class InsuranceFeature extends BaseApi {
    /**
     * Event names are prefixed with the fully qualified class name so they stay distinct from
     * other features' events.
     */
    private static String eventPrefix = InsuranceFeature.class.getName();
    private static String insuranceBoughtEvent = eventPrefix + "EVENT_INSURANCE_BOUGHT";
    /**
     * Time accumulated toward the next breakdown roll; it is reset when a race starts and whenever
     * a roll is taken.
     */
    private float breakdownTimer;
    private lo truckManager;

    static {
        // these event names are built but never kept
        String raceInsuranceChangedEvent = eventPrefix + "EVENT_RACE_INSURANCE_CHANGED";
        String freeInsurancePackAddedEvent = eventPrefix + "EVENT_FREE_INSURANCE_PACK_ADDED";
        String freeInsurancePackAcceptedEvent = eventPrefix + "EVENT_FREE_INSURANCE_PACK_ACCEPTED";
    }

    public InsuranceFeature() {
        // Looked up once at construction, so the lo service must already be registered in
        // GameApp.registry by then.
        truckManager = (lo) GameApp.registry.get(lo.class);
    }

    /**
     * Fuel cost per insurance type; type 3 costs nothing and any unknown type yields -1.
     */
    public static int getInsurancePrice(int type) {
        switch (type) {
            case 0:
                return 50;
            case 1:
                return 200;
            case 2:
                return 350;
            case 3:
                return 0;
            default:
                return -1;
        }
    }

    protected final void onStart() {
        super.onStart();
        // Attaches to hb, dy and TruckStorage, the sources of the events that onResult handles.
        attachAll(new Class[]{hb.class, dy.class, TruckStorage.class});
    }

    public final void update() {
        super.update();
        int counter = Counter.trucksRepaired.getValue();
        // Enables insurance the first time the trucks-repaired counter is positive; after that the
        // persisted flag makes every later call return early.
        if (counter <= 0 || isInsuranceEnabled()) {
            return;
        }
        enableInsurance();
    }

    public final void onResult(Property event) {
        super.onResult(event);
        if (event.hasName(TruckStorage.PLAYER_TRUCKS_LOADED_EVENT)) {
            // Each free pack is worth five races of insurance, e.g. 2 packs add 10. The stored
            // count is zeroed after it is granted so a later load does not grant it again.
            int freeRaces = GameApp.settings.getInt("KEY_INSURANCE_FREE_PACK_COUNT", 0);
            int activeTruckFreeRaces;
            if (freeRaces > 0) {
                truckManager.addRaceInsurance(freeRaces * 5);
                GameApp.settings.put("KEY_INSURANCE_FREE_PACK_COUNT", new Integer(0));
            }
            Vector allTrucks = lo.getAllTrucks();
            int count = allTrucks.size();
            for (int i = 0; i < count; i++) {
                Driver truck = (Driver) allTrucks.elementAt(i);
                // Per-truck free races are keyed by creation time and are likewise zeroed once
                // credited to the truck manager.
                String idKey = "KEY_INSURANCE_TRUCK_FREE_RACE_COUNT" + truck.getCreationTime();
                activeTruckFreeRaces = GameApp.settings.getInt(idKey, 0);
                if (activeTruckFreeRaces > 0) {
                    truckManager.addRaceInsurance(activeTruckFreeRaces);
                    GameApp.settings.put(idKey, new Integer(0));
                }
            }
        } else if (event.hasName(dy.RACE_STARTED_EVENT)) {
            // Restarts breakdown timing so each race begins with a fresh wait before its first
            // roll.
            breakdownTimer = 0;
        } else if (event.hasName(hb.truckRepairedEvent)) {
            // Event value 1 is the truck. Clearing every flag, the stored item count and the
            // repair time undoes the breakage before tuning is reapplied.
            Driver truck = (Driver) event.getValue(1);
            boolean[] flags = truck.flags;
            for (int i = 0; i < flags.length; i++) {
                flags[i] = false;
            }
            setRepairItemsNum(truck, 0);
            setRepairTime(truck, 0);
            truck.applyTuning();
            enableInsurance();
        } else if (event.hasName(hb.truckBrokenEvent)) {
            Driver truck = (Driver) event.getValue(1);
            Driver activeTruck = truckManager.getActiveTruck();
            // Only breakage of the active truck, matched by creation time, is recorded.
            if (truck.getCreationTime() == activeTruck.getCreationTime()) {
                // The repair deadline is set only when containsTrue finds no flag already set,
                // i.e. on the first break; later breaks before a repair leave the deadline
                // unchanged.
                if (!ArrayUtils.containsTrue(true, truck.flags)) {
                    int repairTimeMs = ((RegionTable) GameApp.registry.get(RegionTable.class)).timeoutMillis(truck.getMaxLevel());
                    setRepairTime(truck, System.currentTimeMillis() + repairTimeMs);
                }
                // Event value 0 is the broken item's index. The stored count is recomputed from
                // the flags, so a repeated index is not counted twice.
                Integer index = (Integer) event.getValue(0);
                truck.flags[index.intValue()] = true;
                setRepairItemsNum(truck, ArrayUtils.countTrue(truck.flags));
            }
        }
    }

    private static void setRepairTime(Driver truck, long time) {
        GameApp.settings.put("KEY_REPAIR_TIME" + truck.getCreationTime(), new Long(time));
    }

    public static long getRepairTime(Driver truck) {
        return GameApp.settings.getLong("KEY_REPAIR_TIME" + truck.getCreationTime(), 0);
    }

    private static void setRepairItemsNum(Driver truck, int numItems) {
        GameApp.settings.put("KEY_REPAIR_ITEMS_NUM" + truck.getCreationTime(), new Integer(numItems));
    }

    private static int getRepairItemsNum(Driver truck) {
        return GameApp.settings.getInt("KEY_REPAIR_ITEMS_NUM" + truck.getCreationTime(), 0);
    }

    /**
     * Cost scales with max level and the number of broken items, e.g. level 3 with 2 items costs
     * 2*3*2 = 12; a null truck costs 0.
     */
    public final int getRepairCost(Driver truck) {
        if (truck == null) return 0;
        int level = truck.getMaxLevel();
        int repairItemsNum = getRepairItemsNum(truck);
        return 2 * level * repairItemsNum;
    }

    /**
     * While the repair deadline is still in the future, restores the stored number of broken items
     * by setting flags 0 through n-1. For example, a stored count of 2 sets flags 0 and 1,
     * whichever indices actually broke.
     */
    public final void markRepairedItems(Driver truck) {
        if (getRepairTime(truck) > System.currentTimeMillis()) {
            int numItems = getRepairItemsNum(truck);
            for (int i = 0; i < numItems; i++) truck.flags[i] = true;
        }
    }

    public final int rollBreakdown(Driver activeTruck, float deltaTime) {
        // A roll happens only when the accumulated time exceeds a fresh MathUtil.randomInt(0, 500)
        // threshold and the body type is not 3; otherwise -1 means no roll on this call.
        breakdownTimer += deltaTime;
        if (breakdownTimer > MathUtil.randomInt(0, 500) &&
                activeTruck.getBodyType() != 3) {
            breakdownTimer = 0;
        } else return -1;

        boolean broken;
        int chance;
        // Items are tried in index order and the first one that breaks is returned, so at most one
        // item breaks per roll.
        for (int i = 0; i < 7; i++) {
            // Column 4 of the stats is each item's break chance in percent; items with zero chance
            // or already flagged broken are skipped.
            chance = activeTruck.getStats().getStat(i, 4);
            if (chance == 0) continue;
            if (activeTruck.flags[i]) continue;

            // Item 5 cannot break on trucks 4 or 7.
            if (i == 5 && (
                    activeTruck.tuning.tier == 4 ||
                    activeTruck.tuning.tier == 7)) continue;
            // While shifting, item 0 also gets item 3's chance added; item 5 loses 25 when
            // getExtra exceeds 80.
            if (i == 0 && activeTruck.isShifting()) {
                chance += activeTruck.getStats().getStat(3, 4);
            }
            if (i == 5 && activeTruck.getExtra() > 80.0F) {
                chance -= 25;
            }
            float factor = activeTruck.getFactor();
            // Raises the factor to its cube: f becomes f*f*f.
            factor *= factor * factor;

            // the item breaks only if the random roll exceeds 1 minus this value
            float value = chance / 100.0F * factor * 0.5F / 15.0F;
            // Worked example: chance 30 and factor 1 give 0.3*1*0.5/15 = 0.01, so the roll must
            // exceed 0.99, about a 1% chance; factor 2 cubes to 8 and gives 0.08.
            broken = MathUtil.randomFloat(0, 1) > 1 - value;
            if (broken) return i;
        }
        return -1;
    }

    private static int getFreeDaysLeft() {
        // A negative stored count is clamped to 0 and written back.
        int days = GameApp.settings.getInt("KEY_INSURANCE_DAY_IS_FREE", 0);
        if (days < 0) {
           days = 0;
           GameApp.settings.put("KEY_INSURANCE_DAY_IS_FREE", new Integer(0));
        }
        return days;
    }

    public static boolean isInsuranceEnabled() {
        return GameApp.settings.getBoolean("KEY_INSURANCE_ENABLED", false);
    }

    private static void enableInsurance() {
        GameApp.settings.put("KEY_INSURANCE_ENABLED", Boolean.TRUE);
    }

    public static boolean isPopupShown() {
        return GameApp.settings.getBoolean("KEY_INSURANCE_POPUP_SHOWN", false);
    }

    public static void markPopupShown() {
        GameApp.settings.put("KEY_INSURANCE_POPUP_SHOWN", Boolean.TRUE);
    }

    public final boolean buyInsurance(Driver driver, int type) {
        int price = getInsurancePrice(type);
        // A remaining free day makes only type 0 cost nothing and uses up one day; the price sent
        // with the bought event is this discounted one.
        if (type == 0 && getFreeDaysLeft() > 0) {
            price = 0;
            GameApp.settings.put("KEY_INSURANCE_DAY_IS_FREE", new Integer(getFreeDaysLeft() - 1));
        }

        // When fuel falls short of the price, the purchase returns false before any window is
        // stored.
        if (lo.getFuel() >= price) {
            truckManager.spendFuel(price);
        } else {
            return false;
        }

        long start = getCurrentTime();
        long duration = -1; // -1 is not set
        switch (type) {
            case 0:
                // Durations are in milliseconds: 86400000 is one day, 432000000 five days,
                // 864000000 ten days; type 3 gets 0, so its end equals its start.
                duration = 86400000;
                break;
            case 1:
                duration = 432000000;
                break;
            case 2:
                duration = 864000000;
                break;
            case 3:
                duration = 0;
                break;

        }
        long end = start + duration;
        // The window bounds are stored per truck and read back by getInsuranceTimeLeft.
        GameApp.settings.put("KEY_INSURANCE_START_TIME" + driver.getCreationTime(), new Long(start));
        GameApp.settings.put("KEY_INSURANCE_END_TIME" + driver.getCreationTime(), new Long(end));

        // Listeners receive the type, the truck and the price actually charged, in that order.
        fireEvent(insuranceBoughtEvent, new Object[]{new Integer(type), driver, new Integer(price)});
        return true;
    }

    public final boolean isInsurable(Driver truck, Object target) {
        // Target keyK is always insurable. Other targets must be playable, and then special trucks
        // pass without insurance while all other trucks need a live window.
        if (target == ShortValues.keyK) {
            return true;
        } else if (!dy.isPlayable(target)) {
            return false;
        }

        if (truck.isSpecialType()) {
            return true;
        }

        return isInsured(truck);
    }

    public final long getInsuranceTimeLeft(Driver activeTruck) {
        long now = getCurrentTime();
        long end = GameApp.settings.getLong("KEY_INSURANCE_END_TIME" + activeTruck.getCreationTime(), 0);
        long start = GameApp.settings.getLong("KEY_INSURANCE_START_TIME" + activeTruck.getCreationTime(), 0);
        // Returns the remaining milliseconds only while MathUtil.inRange places now inside the
        // stored window; otherwise 0.
        return MathUtil.inRange(now, start, end) ? end - now : 0;
    }

    public final boolean isInsured(Driver activeTruck) {
        return getInsuranceTimeLeft(activeTruck) > 0;
    }

    /**
     * Uses the AppClock service time when that service exists, so insurance windows follow the
     * adjusted clock.
     */
    private static long getCurrentTime() {
        AppClock clock = (AppClock) GameApp.registry.get(AppClock.class);
        if (clock != null) {
            return clock.currentTime();
        }
        return System.currentTimeMillis();
    }
}
