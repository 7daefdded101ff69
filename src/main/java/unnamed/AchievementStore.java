/*
 * Keeps game-wide counters and per-truck records, updated from game events. initialize fetches the
 * race and truck services from GameApp.registry, attaches to six event sources and opens the two
 * property stores. It then binds every Counter to the statistics store, counts the launch and
 * installs the node list from createModifiers. buildEntries turns truck-store keys into
 * AchievementEntry objects and valueFor searches them, so both need initialize to have run first;
 * release saves whatever is dirty.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AchievementStore extends ModifierHandler {
    /**
     * Backs every Counter; saved at the end of initialize and again on release.
     */
    private PropertyStore statsStore;
    /**
     * Keys hold a kind index and a truck creation time separated by a space; the int value is that
     * truck's record of that kind.
     */
    private PropertyStore truckStore;
    private dy              race;
    private lo           truckManager;

    /**
     * Trucks whose catalogue index (tuning.tier) is in this list are left out of buildEntries.
     */
    private final int[]  excludedCodes = {20, 25, 26};
    
    /**
     * These filters feed the best-time nodes for each distance; anyRace, built with -1, gates the
     * races-run counter and the top-speed record.
     */
    private final TypedMatchFilter races1600 = new TypedMatchFilter(this, 1600);
    private final TypedMatchFilter races800  = new TypedMatchFilter(this, 800);
    private final TypedMatchFilter races400  = new TypedMatchFilter(this, 400);
    private final TypedMatchFilter anyRace  = new TypedMatchFilter(this, -1);
    
    /**
     * Value sources handed to nodes: raceTime for the best times, topSpeed for the KIND_D record,
     * and versionProvider together with installVersionUnset for the install-version nodes.
     */
    private final HasId raceTime = new OwnerScoreProvider(this);
    private final HasId versionProvider = new VersionProvider(this);
    private final Filter installVersionUnset = new NotStartedCondition(this);
    private final HasId topSpeed = new CountSource(this);    

    /**
     * Class objects loaded lazily through loadClass, cached in static fields and used as keys into
     * GameApp.registry.
     */
    private static Class truckStorageClass;    
    private static Class raceClass;
    private static Class truckManagerClass;
    private static Class rewardCalculatorClass;
    private static Class truckRepositoryClass;
    private static Class battleEventsClass;
    
    // defines sequence for updating achievements based on game events
    private Node[] createModifiers() {
        // Nodes pair an event with an optional filter and value source and with the Counter values
        // or AchievementKind they update. The 400, 800 and 1600 m filters with raceTime appear
        // twice: once for a Counter best time and once for the per-truck record of kind KIND_A,
        // KIND_B or KIND_C.
        return new Node[] {
            counterCondition(ShortValues.CAREER, Counter.careerRaces),
            counterCondition(ShortValues.TIMED, Counter.timedRaces),
            counterCondition(ShortValues.QUICK, Counter.quickRaces),
            counterCondition(ShortValues.FACE_TO_FACE, Counter.faceToFaceRaces),
            counterCondition(ShortValues.TOURNAMENT, Counter.tournamentRaces),
            counterCondition(ShortValues.keyG, Counter.keyGRaces),
            counterCondition(ShortValues.BLIND, Counter.blindRaces),
            new BasicAchievementTask(this, lo.initialTruckEvent, 2, installVersionUnset, versionProvider, new IntValue[] {Counter.installVersion}),
            new ErrorAchievementTask(this, dy.RACE_STARTED_EVENT, 2, installVersionUnset, null, new IntValue[] {Counter.installVersion}),
            new ConditionBase(BattleEvents.BATTLE_STARTED,     1, new IntValue[] {Counter.battlesStarted}),
            new ConditionBase(hb.truckRepairedEvent,  1, new IntValue[] {Counter.trucksRepaired}),
            new ConditionBase(dy.RACE_FINISHED_EVENT,   1, anyRace, null, new IntValue[] {Counter.racesRun}),
            new PointsAchievementTask(this, RaceRewardCalculator.rewardCalculatedEvent, 1, new IntValue[] {Counter.quickRacesWon}),
            new LevelsAchievementTask(this, RaceRewardCalculator.rewardCalculatedEvent, 1, new IntValue[] {Counter.timedRacesWon}),
            new BonusAchievementTask(this, RaceRewardCalculator.rewardCalculatedEvent,   1, new IntValue[] {Counter.tournamentsWon}),
            new LossAchievementTask(this,  RaceRewardCalculator.rewardCalculatedEvent, 1,   new IntValue[] {Counter.racesWon}),
            new TimeoutAchievementTask(this,     RaceRewardCalculator.rewardCalculatedEvent, 1, new IntValue[] {Counter.sessionLosses}),
            new ConditionBase(dy.RACE_FINISHED_EVENT,    3, races400,  raceTime, new IntValue[] {Counter.best400Time}),
            new ConditionBase(dy.RACE_FINISHED_EVENT,    3, races800,  raceTime, new IntValue[] {Counter.best800Time}),
            new ConditionBase(dy.RACE_FINISHED_EVENT,    3, races1600, raceTime, new IntValue[] {Counter.best1600Time}),
            new MoneyAchievementTask(this, lo.moneyAddedEvent, 4, 0, new IntValue[] {Counter.moneyEarned}),
            new StreakAchievementTask(this, RaceRewardCalculator.rewardCalculatedEvent,   4, new IntValue[] {Counter.nitroEarned}),
            new OwnerIntValue(this,         dy.RACE_FINISHED_EVENT,   4, new IntValue[] {Counter.distanceDriven}),
            new ProviderTask(this,             dy.RACE_FINISHED_EVENT,   3, races400,  raceTime, AchievementKind.KIND_A),
            new ProviderTask(this,              dy.RACE_FINISHED_EVENT,   3, races800,  raceTime, AchievementKind.KIND_B),
            new ProviderTask(this, dy.RACE_FINISHED_EVENT,   3, races1600, raceTime, AchievementKind.KIND_C),
            new TwoSlotAction(this,              dy.RACE_FINISHED_EVENT,   2, anyRace,  topSpeed,   AchievementKind.KIND_D),
            new PrimaryAction(this,       hb.truckBrokenEvent,  1, null, null,           AchievementKind.KIND_E),
            null
        };
    }

    // condition for counter increment based on event and type
    private ConditionBase counterCondition(Object raceType, Counter counter) {
        // Every counter condition fires on RACE_FINISHED_EVENT and passes only when the event's
        // race type is raceType.
        return new ConditionBase(dy.RACE_FINISHED_EVENT, 1, new ValueMatchFilter(this, raceType), null, new IntValue[] {counter});
    }
    
    // builds collection of stored achievement entries from truck statistics available
    public final Vector buildEntries() {
        
        // Loaded once and kept in a static field shared by every instance.
        if (truckStorageClass == null) {
            truckStorageClass = loadClass("unnamed.TruckStorage");
        }
        TruckStorage truckStorage = (TruckStorage) GameApp.registry.get(truckStorageClass);
        Vector reserveTrucks = truckStorage.getReserveTrucks();
        Vector result = new Vector();
        // Requires initialize to have run, since truckStore is assigned there.
        final Hashtable table = truckStore.getEntries();
        
        for (final Enumeration keys = table.keys(); keys.hasMoreElements();) {
            
            final String key = (String) keys.nextElement();
            // A null key ends the whole scan rather than skipping one entry.
            if (key == null) {
                break;
            }
            final AchievementEntry entry = new AchievementEntry();
            // The first word must be an index from 0 to 4. Any other value makes kind null, and
            // reading its default value then throws. A non-numeric second word makes parseLong throw.
            entry.kind = AchievementKind.parse(IntConstants.firstWord(key, ' '));
            // When no int is stored, the kind's default value is the fallback.
            entry.value = truckStore.getInt(key, entry.kind.defaultValue);
            // For a key "2 1700", kind is KIND_C and this yields 1700, the creation time that
            // identifies the truck.
            final long creationTime = Long.parseLong(IntConstants.textAfterSpace(key, ' '));
            
            // Active trucks are looked up first through the truck manager, then the reserve list
            // below.
            entry.car = lo.findTruckById(creationTime);
            
            // check for truck in reserve
            if (entry.car == null) {
                final int size = reserveTrucks.size();
                for (int i = 0; i < size; i++) {
                    Driver driver;
                    if ((driver = (Driver) reserveTrucks.elementAt(i)).getCreationTime() == creationTime) {
                        entry.car = driver;
                        break;
                    }
                }
            }
            // Entries whose truck is found nowhere, or whose tuning.tier is 20, 25 or 26, are
            // dropped: their values stay in the store but never reach callers.
            if ((entry.car == null) || 
                    (ArrayUtils.containsInt(entry.car.tuning.tier, this.excludedCodes))) {
                continue;
            }
            result.addElement(entry);
        }
        return result;
    }

    // returns value for specified achievement kind and truck
    public final int valueFor(final Driver truck, final AchievementKind achievementKind) {
        // The whole entry vector is rebuilt on every call, and the first entry with the same kind
        // and the same truck creation time wins.
        final Vector entries = buildEntries();
        for (int i = 0; i < entries.size(); i++) {
            final AchievementEntry entry = (AchievementEntry)entries.elementAt(i);
            if (entry.kind == achievementKind && entry.car.getCreationTime() == truck.getCreationTime()) {
                return entry.value;
            }
        }
        // No record gives the kind's default: Integer.MAX_VALUE for the three time kinds, 0 for
        // KIND_D and KIND_E.
        return achievementKind.defaultValue;
    }

    // returns value for specified achievement length and truck
    public final int valueFor(final Driver truck, final int length) {
        // Only 400, 800 and 1600 map to record kinds; any other length returns Integer.MAX_VALUE,
        // the value the time kinds give when empty.
        switch (length) {
            default: {
                return Integer.MAX_VALUE;
            }
            case 400: {
                return this.valueFor(truck, AchievementKind.KIND_A);
            }
            case 800: {
                return this.valueFor(truck, AchievementKind.KIND_B);
            }
            case 1600: {
                return this.valueFor(truck, AchievementKind.KIND_C);
            }
        }
    }

    public final void onResult(final Property event) {
        super.onResult(event);
        if (event.hasName(lo.truckRemovedEvent)) {
            return;
        }
    }

    public final void applyOperation(final int operation, final int amount, final IntValue[] values) {
        switch (operation) {
            default: {
                super.applyOperation(operation, amount, values);
            }
        }
    }

    public final void initialize() {
        if (raceClass == null) {
            raceClass = loadClass("unnamed.dy");
        }
        race = (dy) GameApp.registry.get(raceClass);
        if (truckManagerClass == null) {
            truckManagerClass = loadClass("unnamed.lo");
        }
        truckManager = (lo) GameApp.registry.get(truckManagerClass);
        super.initialize();
        // Each ternary loads and caches a class only while its field is still null, so a repeated
        // initialize reuses the cached ones.
        attachAll(new Class[]{
            truckStorageClass == null ? truckStorageClass = loadClass("unnamed.TruckStorage") : truckStorageClass,
            raceClass == null ? raceClass = loadClass("unnamed.dy") : raceClass,
            rewardCalculatorClass == null ? rewardCalculatorClass = loadClass("unnamed.RaceRewardCalculator") : rewardCalculatorClass,
            truckManagerClass == null ? truckManagerClass = loadClass("unnamed.lo") : truckManagerClass,
            truckRepositoryClass == null ? truckRepositoryClass = loadClass("unnamed.hb") : truckRepositoryClass,
            battleEventsClass == null ? battleEventsClass = loadClass("unnamed.BattleEvents") : battleEventsClass});
        // The counter binding below needs statsStore to exist first.
        this.statsStore = new PropertyStore("StatisticsApi.save");
        this.truckStore = new PropertyStore("TruckStatisticsApi.save");
        
        // Every counter must be bound before the increments and reads that follow.
        for (int i = 0; i < Counter.values.length; ++i) {
            Counter.bindStore(Counter.values[i], this.statsStore);
        }
        // Counts this launch before the first-run check reads the total.
        Counter.increment(Counter.launches);
        final int installVersion = Counter.installVersion.getValue();
        // On a first run with installVersion from 11 to 1013, launches goes from 1 to 2 here.
        if (Counter.launches.getValue() == 1 && installVersion <= 1013 && installVersion > 10) {
            Counter.increment(Counter.launches);
        }
        // Session losses start from zero on every initialization.
        Counter.sessionLosses.setValue(0);
        // Writes the launch count and the reset now instead of waiting for release.
        this.statsStore.saveIfDirty();
        this.truckStore.saveIfDirty();
        // Nodes are installed last, once every counter is bound.
        this.setModifiers(this.createModifiers());
    }
    public final void release() {
        // The null checks cover release being called before initialize has created the stores.
        if (this.statsStore != null) {
            this.statsStore.saveIfDirty();
        }
        if (this.truckStore != null) {
            this.truckStore.saveIfDirty();
        }
    }
    
    /**
     * Static package-level accessor; returns null until initialize has run.
     */
    static PropertyStore getTruckStore(AchievementStore store) {
        return store.truckStore;
    }
    
    
    /**
     * Static package-level accessor for the race service fetched in initialize.
     */
    static dy getRace(AchievementStore store) {
        return store.race;
    }
        
    
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * can use it inside expressions without a try block.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
