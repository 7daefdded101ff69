/*
 * Keeps the player's economy and garage: money, nitro, fuel stored as nuts, burnout boosters, race
 * insurance and owned trucks. The counters persist in GameApp.settings, while trucks are held by
 * TruckStorage. Buying and selling move money through spendMoney and addMoney, change
 * TruckStorage, adjust the stored active-truck index, save the truck list and fire named events
 * whose strings come from the static block. Free boosters and insurance are granted under settings
 * flags, either in release or when hd reports a stage completion or hb reports a broken truck.
 * Class objects for registry lookups are loaded on first use and cached in static fields.
 */
package unnamed;

import java.util.Vector;

public class lo extends BaseApi {
    public static final String truckRemovedEvent;
    public static final String moneyAddedEvent;
    public static final String initialTruckEvent;
    private static String truckSoldEvent;
    private static String truckBoughtEvent;
    private static String notEnoughResourcesEvent;
    private static String truckAddedEvent;
    /**
     * The fully qualified class name, placed in front of every event name.
     */
    private static String eventPrefix;
    /**
     * These Class fields start null and are filled by loadClass the first time each is needed.
     */
    private static Class selfClass;
    private static Class networkApiClass;
    private static Class hdClass;
    private static Class hbClass;
    private static Class boosterEventsClass;
    private static Class insuranceFeatureClass;
    private static Class truckStorageClass;
    
    /**
     * Listens to NetworkApi, hd and hb. Class objects are cached in static fields, so
     * Class.forName runs at most once per name.
     */
    protected final void onStart() {
    	final Class[] classes = new Class[3];
    	Class networkApiType;
    	if ((networkApiType = lo.networkApiClass) == null) {
    		networkApiType = (lo.networkApiClass = loadClass("unnamed.NetworkApi"));
    	}
    	classes[0] = networkApiType;
    	Class hdType;
    	if ((hdType = lo.hdClass) == null) {
    		hdType = (lo.hdClass = loadClass("unnamed.hd"));
    	}
    	classes[1] = hdType;
    	Class hbType;
    	if ((hbType = lo.hbClass) == null) {
    		hbType = (lo.hbClass = loadClass("unnamed.hb"));
    	}
    	classes[2] = hbType;
    	this.attachAll(classes);
    }
    
    /**
     * Runs super.release first, then grants 3 burnout boosters and 3 race insurance when each
     * feature is available and its flag is unset. Each flag is set before its grant, so a later
     * call adds nothing.
     */
    public final void release() {
    	super.release();
    	Class boosterEventsType;
    	if ((boosterEventsType = lo.boosterEventsClass) == null) {
    		boosterEventsType = (lo.boosterEventsClass = loadClass("unnamed.BoosterEvents"));
    	}
    	// The returned object is not kept; availability is checked through the static
    	// isBoosterAvailable.
    	GameApp.registry.get(boosterEventsType);
    	if (BoosterEvents.isBoosterAvailable() && !GameApp.settings.hasFreeBurnoutBoostersAdded()) {
    		GameApp.settings.setFreeBurnoutBoostersAdded();
    		this.addBurnoutBooster(3);
    	}
    	Class insuranceFeatureType;
    	if ((insuranceFeatureType = lo.insuranceFeatureClass) == null) {
    		insuranceFeatureType = (lo.insuranceFeatureClass = loadClass("unnamed.InsuranceFeature"));
    	}
    	GameApp.registry.get(insuranceFeatureType);
    	if (InsuranceFeature.isInsuranceEnabled() && !GameApp.settings.hasFreeRaceInsuranceBoostersAdded()) {
    		GameApp.settings.setFreeRaceInsuranceBoostersAdded();
    		this.addRaceInsurance(3);
    	}
    }
    
    /**
     * Returns 0 when KEY_MONEY has never been stored.
     */
    public static int getMoney() {
        return GameApp.settings.getInt("KEY_MONEY", 0);
    }
    
    public static void resetMoney(final int amount) {
        GameApp.settings.setMoney(0);
    }
    
    /**
     * Negative values deduct. The moneyAddedEvent carries the signed change, so spending 500 fires
     * it with -500.
     */
    public final void addMoney(final int money) {
        GameApp.settings.setMoney(getMoney() + money);
        this.fireEvent(lo.moneyAddedEvent, new Integer(money));
    }
    
    /**
     * Deducts only when the balance covers amount. With 300 and amount = 500, nothing changes and
     * false is returned. With exactly 500, it succeeds and leaves 0.
     */
    public final boolean spendMoney(final int amount) {
        final int money = getMoney();
        boolean spent = false;
        if (money >= amount) {
            spent = true;
            this.addMoney(-amount);
        }
        return spent;
    }
    
    public static int getNitro() {
    	return GameApp.settings.getInt("KEY_NITRO", 0);
    }
    
    public static void resetNitro(final int amount) {
    	GameApp.settings.setNitro(5);
    }
    
    /**
     * True when amount is at most the stored nitro: with 3 stored, amount 3 passes and 4 fails.
     */
    public final boolean hasNitro(final int amount) {
    	return amount <= getNitro();
    }
    
    public final void addNitro(final int amount) {
    	GameApp.settings.setNitro(getNitro() + amount);
    }
    
    /**
     * A shortfall leaves nitro unchanged and, unlike spendFuel, fires no event.
     */
    public final boolean spendNitro(final int amount) {
    	if (getNitro() < amount) {
    		return false;
    	}
    	this.addNitro(-amount);
    	return true;
    }
    
    private void addBurnoutBooster(final int count) {
    	GameApp.settings.put("KEY_BORNOUT_BOOSTER", new Integer(getBurnoutBooster() + 3));
    }
    
    /**
     * Saved counts are read back under this exact key, so changing its spelling would lose them.
     */
    public static int getBurnoutBooster() {
        return GameApp.settings.getInt("KEY_BORNOUT_BOOSTER", 0);
    }
    
    public final void addRaceInsurance(final int count) {
    	GameApp.settings.put("KEY_RACE_INSURANCE", new Integer(getRaceInsurance() + count));
    }
    
    public static int getRaceInsurance() {
    	return GameApp.settings.getInt("KEY_RACE_INSURANCE", 0);
    }
    
    /**
     * Fuel is the nuts counter in settings.
     */
    public static int getFuel() {
    	return GameApp.settings.getNuts();
    }
    
    public static boolean hasEnoughFuel(final int amount) {
    	return amount <= GameApp.settings.getNuts();
    }
    
    public final void addFuel(final int nuts) {
    	GameApp.settings.setNuts(GameApp.settings.getNuts() + nuts);
    }
    
    public static void resetFuel(final int amount) {
    	GameApp.settings.setNuts(0);
    }
    
    /**
     * On a shortfall, fuel stays unchanged and notEnoughResourcesEvent fires with the repair kit
     * sign. With 2 nuts and amount 5, false is returned.
     */
    public final boolean spendFuel(final int amount) {
        if (GameApp.settings.getNuts() < amount) {
            this.fireEvent(lo.notEnoughResourcesEvent, HudIcon.repairKitSign);
            return false;
        }
        this.addFuel(-amount);
        return true;
    }
    
    /**
     * Falls back to "Player" when NetworkApi holds no credentials.
     */
    public static String getPlayerName() {
        Class networkApiType;
        if ((networkApiType = lo.networkApiClass) == null) {
            networkApiType = (lo.networkApiClass = loadClass("unnamed.NetworkApi"));
        }
        final NetworkApi networkApi = (NetworkApi)GameApp.registry.get(networkApiType);
        if (networkApi.hasCredentials()) {
            return networkApi.readName();
        }
        return "Player";
    }
    
    /**
     * Gives an empty string when NetworkApi holds no credentials; the static readCountry runs only
     * after that check.
     */
    public static String getPlayerCountry() {
        Class networkApiType;
        if ((networkApiType = lo.networkApiClass) == null) {
            networkApiType = (lo.networkApiClass = loadClass("unnamed.NetworkApi"));
        }
        final NetworkApi networkApi = (NetworkApi)GameApp.registry.get(networkApiType);
        if (networkApi.hasCredentials()) {
            return NetworkApi.readCountry();
        }
        return "";
    }
    
    /**
     * The price charged is truckSpec.price. Money is deducted before the truck is added. On a
     * shortfall nothing is added and the cash icon is sent.
     */
    public final boolean buyTruck(final TruckSpec truckSpec, final String label) {
        if (this.spendMoney(truckSpec.price)) {
            this.addTruck(truckSpec, label);
            // The event payload is the tier followed by the display name.
            this.fireEvent(lo.truckBoughtEvent, new Object[] { new Integer(truckSpec.tier), truckSpec.displayName });
            return true;
        }
        this.fireEvent(lo.notEnoughResourcesEvent, HudIcon.cashSign);
        return false;
    }
    
    /**
     * Order matters: build with slot 1, label, store in TruckStorage, make active, announce, then
     * persist. The saved list then matches TruckStorage, including the new truck.
     */
    private void addTruck(final TruckSpec truckSpec, final String label) {
        Class hbType;
        if ((hbType = lo.hbClass) == null) {
            hbType = (lo.hbClass = loadClass("unnamed.hb"));
        }
        final Driver truck = ((hb)GameApp.registry.get(hbType)).buildTruckWithSlot(truckSpec.tier, 1);
        truck.setLabel(label);
        Class truckStorageType;
        if ((truckStorageType = lo.truckStorageClass) == null) {
            truckStorageType = (lo.truckStorageClass = loadClass("unnamed.TruckStorage"));
        }
        ((TruckStorage)GameApp.registry.get(truckStorageType)).addTruck(truck);
        setActiveTruck(truck);
        this.fireEvent(lo.truckAddedEvent, null);
        GameApp.settings.setTrucks(getAllTrucks());
    }
    
    /**
     * Adds the truck without charging money and labels it with modelId.
     */
    public final void addNewTruck(final TruckSpec truckSpec) {
        this.addTruck(truckSpec, truckSpec.modelId);
    }
    
    /**
     * Linear search on creation time, used here as the truck's id; returns the first match or
     * null.
     */
    public static Driver findTruckById(final long creationTime) {
        final Vector allTrucks = getAllTrucks();
        for (int size = allTrucks.size(), i = 0; i < size; ++i) {
            final Driver driver = (Driver) allTrucks.elementAt(i);
            if (driver.getCreationTime() == creationTime) {
                return driver;
            }
        }
        return null;
    }
    
    /**
     * Matches on level and leaves out broken trucks, which wait in the repair bay.
     */
    public static Vector getTrucksOfLevel(final int level, final boolean b) {
        final Vector vector = new Vector();
        final Vector allTrucks = getAllTrucks();
        for (int size = allTrucks.size(), i = 0; i < size; ++i) {
            final Driver driver = (Driver) allTrucks.elementAt(i);
            if (driver.getMaxLevel() == level && !driver.isBroken()) {
                vector.addElement(driver);
            }
        }
        return vector;
    }
    
    /**
     * Every truck lookup in this class goes through this TruckStorage list, so the
     * KEY_ACTIVE_TRUCK index refers to its order.
     */
    public static Vector getAllTrucks() {
        Class truckStorageType;
        if ((truckStorageType = lo.truckStorageClass) == null) {
            truckStorageType = (lo.truckStorageClass = loadClass("unnamed.TruckStorage"));
        }
        return ((TruckStorage)GameApp.registry.get(truckStorageType)).getActiveTrucks();
    }
    
    /**
     * Same as getAllTrucks minus broken ones, returned in a new Vector.
     */
    public static Vector getAvailableTrucks(final boolean b) {
        final Vector vector = new Vector();
        final Vector allTrucks = getAllTrucks();
        for (int size = allTrucks.size(), i = 0; i < size; ++i) {
            final Driver driver = (Driver) allTrucks.elementAt(i);
            if (!driver.isBroken()) {
                vector.addElement(driver);
            }
        }
        return vector;
    }
    
    /**
     * An out-of-range stored index is reset to 0 and the first truck is returned. With no trucks,
     * firstElement throws NoSuchElementException.
     */
    public final Driver getActiveTruck() {
        final Vector allTrucks = getAllTrucks();
        final int activeTruckIndex = getActiveTruckIndex();
        if (ArrayUtils.isValidVectorIndex(allTrucks, activeTruckIndex)) {
            return (Driver) allTrucks.elementAt(activeTruckIndex);
        }
        GameApp.settings.setActiveTruck(0);
        return (Driver) allTrucks.firstElement();
    }
    
    /**
     * Defaults to 0 when not stored.
     */
    private static int getActiveTruckIndex() {
        return GameApp.settings.getInt("KEY_ACTIVE_TRUCK", 0);
    }
    
    /**
     * A truck missing from the list stores index 0 rather than -1.
     */
    public static void setActiveTruck(final Driver driver) {
        final int index = getAllTrucks().indexOf(driver);
        GameApp.settings.setActiveTruck((index >= 0) ? index : 0);
    }
    
    /**
     * When the stored index falls past the end after a sale, it moves to the last remaining truck.
     * With three trucks and index 2, selling one leaves size 2, so index becomes 1. Selling a truck
     * before the active one moves the index back by one, so the same truck stays active. The
     * removal is announced and saved before the money from partsValueScaled with factor 0.2f is added. So
     * truckRemovedEvent precedes moneyAddedEvent and truckSoldEvent.
     */
    public final boolean sellTruck(final Driver driver) {
        boolean sold = false;
        Class truckStorageType;
        if ((truckStorageType = lo.truckStorageClass) == null) {
            truckStorageType = (lo.truckStorageClass = loadClass("unnamed.TruckStorage"));
        }
        final TruckStorage truckStorage = (TruckStorage)GameApp.registry.get(truckStorageType);
        // The index is taken before the sale, while the truck is still in the list.
        final int index = truckStorage.getActiveTrucks().indexOf(driver);
        if (truckStorage.sellTruck(driver)) {
            if (index < getActiveTruckIndex()) {
                GameApp.settings.setActiveTruck(getActiveTruckIndex() - 1);
            }
            if (getActiveTruckIndex() >= truckStorage.getActiveTrucks().size()) {
                // This step expects at least one truck to remain; on an empty list lastElement
                // throws NoSuchElementException.
                setActiveTruck((Driver) getAllTrucks().lastElement());
            }
            this.fireEvent(lo.truckRemovedEvent, driver);
            GameApp.settings.setTrucks(getAllTrucks());
            sold = true;
        }
        if (sold) {
            this.addMoney(VehicleStats.partsValueScaled(driver, 0.2f));
            this.fireEvent(lo.truckSoldEvent, new Integer(driver.tuning.tier));
            return true;
        }
        return false;
    }
    
    /**
     * Takes hb's truck 17 and adds it for free through addNewTruck. initialTruckEvent fires before
     * the truck is stored.
     */
    public final void giveStartingTruck() {
        Class hbType;
        if ((hbType = lo.hbClass) == null) {
            hbType = (lo.hbClass = loadClass("unnamed.hb"));
        }
        final TruckSpec truck = ((hb)GameApp.registry.get(hbType)).getTruck(17);
        this.fireEvent(lo.initialTruckEvent, new Integer(17));
        this.addNewTruck(truck);
    }
    
    /**
     * On hd's stage-complete event, boosters are granted only for CareerLocation.locationOne. On
     * hb's truck-broken event, both grants are tried. Each grant checks and sets the same settings
     * flag as release, so once the flag is set none of these paths adds more.
     */
    public final void onResult(final Property property) {
        if (property.hasName(hd.stageCompleteEvent) && (CareerLocation)property.getValue(0) == CareerLocation.locationOne
                && !GameApp.settings.hasFreeBurnoutBoostersAdded()) {
            GameApp.settings.setFreeBurnoutBoostersAdded();
            this.addBurnoutBooster(3);
        }
        if (property.hasName(hb.truckBrokenEvent)) {
        	if (!GameApp.settings.hasFreeRaceInsuranceBoostersAdded()) {
        		GameApp.settings.setFreeRaceInsuranceBoostersAdded();
        		this.addRaceInsurance(3);
        	}
        	if (!GameApp.settings.hasFreeBurnoutBoostersAdded()) {
        		GameApp.settings.setFreeBurnoutBoostersAdded();
        		this.addBurnoutBooster(3);
        	}
        }
    }
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
     * no throws clause.
     */
    private static Class loadClass(final String name) {
    	try {
        	return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    static {
        // Each event string is the class name followed by its suffix, such as
        // unnamed.loEVENT_TRUCK_SOLD.
        lo.eventPrefix = ((lo.selfClass == null) ? (lo.selfClass = loadClass("unnamed.lo")) : lo.selfClass).getName();
        lo.truckSoldEvent = new StringBuffer().append(lo.eventPrefix).append("EVENT_TRUCK_SOLD").toString();
        lo.truckBoughtEvent = new StringBuffer().append(lo.eventPrefix).append("EVENT_TRUCK_BOUGHT").toString();
        lo.notEnoughResourcesEvent = new StringBuffer().append(lo.eventPrefix).append("EVENT_NOT_ENOUGH_RESOURCES").toString();
        truckRemovedEvent = new StringBuffer().append(lo.eventPrefix).append("EVENT_TRUCK_REMOVED").toString();
        lo.truckAddedEvent = new StringBuffer().append(lo.eventPrefix).append("EVENT_TRUCK_ADDED").toString();
        moneyAddedEvent = new StringBuffer().append(lo.eventPrefix).append("EVENT_MONEY_ADDED").toString();
        initialTruckEvent = new StringBuffer().append(lo.eventPrefix).append("EVENT_INITIAL_TRUCK").toString();
    }
    
}
