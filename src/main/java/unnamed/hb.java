package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

public class hb extends BaseApi implements ResultListener {
	/**
	 * Event names are prefixed with the runtime class name so they stay distinct from other
	 * classes' events.
	 */
	private static String className = loadClass("unnamed.hb").getName();
	
	public static final String truckBrokenEvent = className + "_TRUCK_BROKEN";
	public static final String truckRepairedEvent = className + "_TRUCK_REPAIRED";
	
	// event name that is built but not kept
	static {
		new StringBuffer().append(className).append("_TRUCK_REPAIR_POSTPONED").toString();
	}
	public static final String truckDataLoadedEvent = className + "_TRUCK_DATA_LOADED";
	// event name that is built but not kept
	static {
		new StringBuffer().append(className).append("EVENT_TRUCK_PAINTED").toString();
	}
	
	private final Vector trucks = new Vector();
	private final Vector truckParts = new Vector();
	private final StreamLoader loader = new StreamLoader();
	
	/**
	 * This table is indexed by the tier passed to buildRandomTruck, so the tier must be 0 to 8.
	 * Each row is an inclusive {min, max} range of baseLevel. Tier 0 accepts only trucks with
	 * baseLevel 0.
	 */
	private static final int[][] tierRanges = { 
		{ 0, 0 }, { 1, 1 }, { 1, 2 }, { 1, 3 }, { 2, 3 }, { 2, 3 }, { 2, 3 }, { 2, 3 }, { 3, 3 } };
	private final StageEffects effects = new StageEffects();

	public final Vector getTrucks() {
		return trucks;
	}
	
	public final void loadTrucks() {
		byte[] data;
		// A saved record takes precedence over the bundled resource.
		if (SystemUtils.recordExists("trucks.bin")) {
			data = SystemUtils.readRecord("trucks.bin");
		} else {
			data = SystemUtils.readResource("truck_models/trucks.bin");
		}
		
		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		try {
			// The parts list is rebuilt and the load event fired only when the read succeeds.
			// Parts are flattened in truck order.
			if (loader.readInto(stream, trucks)) {
				truckParts.removeAllElements();
				int size = trucks.size();
				for (int i = 0; i < size; i++) {
					UpgradeInfo[] parts = ((TruckSpec) trucks.elementAt(i)).parts;
					for (int j = 0; j < parts.length; j++) truckParts.addElement(parts[j]);
				}
				
				fireEvent(truckDataLoadedEvent, null);
				
				Bootstrap.init();
			}
		} catch (Exception e) {
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
	}

	public final TruckSpec getTruck(int index) {
		return (TruckSpec) trucks.elementAt(index);
	}
	
	public final Driver buildTruck(int index) {
		return this.buildTruckWithSlot(index, 0);
	}
	
	public final Driver buildTruckWithSlot(int index, int slot) {
		Driver driver = Driver.obtain(slot);
		// An invalid index falls back to truck 16, the same one buildDefaultTruck uses, so at
		// least 17 trucks must be loaded.
		if (!ArrayUtils.isValidVectorIndex(trucks, index)) index = 16;
		driver.setModel((TruckSpec) trucks.elementAt(index));
		return driver;
	}

	public final Driver buildRandomTruck(int tier) {
		Vector candidates = new Vector();
		int size = trucks.size();
		for (int i = 0; i < size; i++) {
			TruckSpec truck = (TruckSpec) trucks.elementAt(i);
			// Trucks 8, 9, 13 and 16 are excluded. truck.tier is collected and later used as an
			// index into trucks.
			if (truck.isSellable() && 
					(truck.baseLevel >= tierRanges[tier][0] && truck.baseLevel <= tierRanges[tier][1]) && 
					!isSpecialTruck(truck.tier) && 
					truck.tier != 16) {
				candidates.addElement(new Integer(truck.tier));
			}
		}
		
		// Random trucks are always built with slot 5.
		return this.buildTruckWithSlot(((Integer) candidates.elementAt(MathUtil.randomInt(0, candidates.size()))).intValue(), 5);
	}
	
	public static boolean isSpecialTruck(int index) {
		return index == 8 || index == 9 || index == 13;
	}

	public final Driver buildDefaultTruck() {
		return this.buildTruckWithSlot(16, 0);
	}
	
	public final void notifyTruckRepaired(Driver driver, int cost) {
		// The repair wait grows with the truck's level.
		int delay = ((RegionTable) GameApp.registry.get(loadClass("unnamed.RegionTable"))).timeoutMillis(driver.getMaxLevel());
		// The payload is the cost, the driver and the delay from RegionTable.
		fireEvent(truckRepairedEvent, new Object[] { new Integer(cost), driver, new Integer(delay) });
	}
	
	public final void repairTruck(Driver driver) {
		// This only acts when some flag is set. It clears every flag, then notifies with cost 0.
		if (ArrayUtils.containsTrue(true, driver.flags)) {
			for (int i = 0; i < driver.flags.length; i++) driver.flags[i] = false;
			this.notifyTruckRepaired(driver, 0);
		}
	}
	
	public final void onResult(CarModel model) {
		this.effects.onResult(model);
	}
	
	public final void onIndexedResult(int index, CarModel model) {
		// The event is fired before effects is told.
		fireEvent(truckBrokenEvent, new Object[] { new Integer(index), model });
		this.effects.onIndexedResult(index, model);
	}
	
	private static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
