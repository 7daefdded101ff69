/*
 * Records one race. start resets the event log, points and perfect-shift count, then prepares both
 * drivers. Later calls add TaskItems to the Snapshot log for the race start, gear-ups, bonuses,
 * breakdowns and the finish, and most of them also fire a named event. A snapshot given to
 * setSaved makes start simulate the source driver, and lets pushState replay its items through the
 * TaskQueue, whose handler onStart sets.
 */
package unnamed;

public class dh extends BaseApi
{

    public final Snapshot getEventLog()
    {
        return eventLog;
    }

    public final void clearSaved()
    {
        savedState = null;
    }

    public final void discardSaved()
    {
        savedState = null;
    }

    public final int getPerfectShiftCount()
    {
        return perfectShiftCount;
    }

    /**
     * The driver's boosts are cleared before launch(false) simulates its shift points, and
     * resetState runs afterwards. The source driver is simulated only when a saved snapshot
     * exists, then reset and given the snapshot's time as rpm.
     */
    public final void start(final Driver truck, final Driver source)
    {
        // Each race gets a fresh log, and the log is null until the first start. So start must run
        // before raiseRaceStarted, onGearUp, addPoints, raiseTruckBroken or onFinish, which all
        // add to it.
        eventLog = new Snapshot();
        points = 0;
        perfectShiftCount = 0;
        truck.resetBoosts();
        truck.launch(false);
        truck.resetState();
        if(source != null)
        {
            source.launch(hasNoSaved());
            if(savedState != null)
            {
                source.resetBoosts();
                source.resetState();
                source.setRpm(savedState.getLaunchRpm());
            }
        }
    }

    public final void raiseRaceStarted(final Driver truck)
    {
        // The rpm is logged as an int and then written back truncated, so the truck and the log
        // agree exactly. For example, 3456.8 becomes 3456 in both.
        eventLog.add((int)truck.getRpm());
        truck.setRpm((int)truck.getRpm());
        BoosterEvents boosters = (BoosterEvents)GameApp.registry.get(boosterEventsClass != null ? boosterEventsClass : (boosterEventsClass = loadClass("unnamed.BoosterEvents")));
        // Listeners must read the array in this order: phase, whether no snapshot is saved, truck,
        // rating, insurability, then for booster 0 and then booster 1 whether its value is
        // positive and whether it is enabled.
        fireEvent(raceStartedEvent, new Object[] {
            new Integer(truck.getPhase()), hasNoSaved() ? Boolean.TRUE : Boolean.FALSE, truck, new Integer(UpgradeEvents.getRating(truck)), ((InsuranceFeature)GameApp.registry.get(insuranceFeatureClass != null ? insuranceFeatureClass : (insuranceFeatureClass = loadClass("unnamed.InsuranceFeature")))).isInsurable(truck, ((dy)GameApp.registry.get(dyClass != null ? dyClass : (dyClass = loadClass("unnamed.dy")))).getTruck()) ? Boolean.TRUE : Boolean.FALSE, boosters.getBoosterValue(0) <= 0 ? Boolean.FALSE : Boolean.TRUE, boosters.isEnabled(0) ? Boolean.TRUE : Boolean.FALSE, boosters.getBoosterValue(1) <= 0 ? Boolean.FALSE : Boolean.TRUE, boosters.isEnabled(1) ? Boolean.TRUE : Boolean.FALSE
        });
    }

    public final void onGearUp(final int action, final Driver truck)
    {
        // The zone is read before engageGear changes the gear, and a zone-4 call is counted even
        // when no shift can follow.
        if(truck.getZone() == 4)
            perfectShiftCount++;
        if(!truck.canShiftUp())
            return;
        truck.engageGear();
        // The zone is read after engageGear, so it describes the new gear. Driver's engageGear
        // clears cachedThreshold on a change, so the zone is recomputed.
        fireEvent(shiftUpEvent, new Integer(truck.getZone()));
        // Type 2 marks a gear-up, stamped with the truck's ticks.
        eventLog.add(new TaskItem(2, truck.getTicks()));
    }

    public final void addPoints(final Driver truck)
    {
        // Points build up across calls and are cleared only by start.
        int earned = VehicleStats.totalBonus(truck);
        points += earned;
        eventLog.add(new TaskItem(0, truck.getTicks()));
    }

    public final void raiseTruckBroken(final Driver truck, final int code)
    {
        hb trucks = (hb)GameApp.registry.get(hbClass != null ? hbClass : (hbClass = loadClass("unnamed.hb")));
        // Codes 3, 1, 2, 6, 5 and 4 map to types 5 through 10 in that order, and any other code
        // maps to type 4. For example, code 6 gives type 8.
        byte eventType;
        switch(code)
        {
        default:
            eventType = 4;
            // In each case the code itself is passed as the index, except for the default, which
            // always passes 0.
            trucks.onIndexedResult(0, truck);
            break;

        case 3:
            eventType = 5;
            trucks.onIndexedResult(3, truck);
            break;

        case 1:
            eventType = 6;
            trucks.onIndexedResult(1, truck);
            break;

        case 2:
            eventType = 7;
            trucks.onIndexedResult(2, truck);
            break;

        case 6:
            eventType = 8;
            trucks.onIndexedResult(6, truck);
            break;

        case 5:
            eventType = 9;
            trucks.onIndexedResult(5, truck);
            break;

        case 4:
            eventType = 10;
            trucks.onIndexedResult(4, truck);
            break;
        }
        // The breakdown is logged before the event fires, so listeners already find it in the log.
        eventLog.add(new TaskItem(eventType, truck.getTicks()));
        fireEvent(truckBrokenEvent, new Object[] {
            truck, new Integer(code)
        });
    }

    public final void onFinish(final Driver truck)
    {
        // The finish is stamped with time 0 rather than the truck's ticks.
        eventLog.add(new TaskItem(3, 0));
        hb trucks = (hb)GameApp.registry.get(hbClass != null ? hbClass : (hbClass = loadClass("unnamed.hb")));
        trucks.repairTruck(truck);
    }

    protected final void onStart()
    {
        super.onStart();
        // Replayed breakdowns and start bonuses reach the truck repository.
        scheduler.setHandler((hb)GameApp.registry.get(hbClass != null ? hbClass : (hbClass = loadClass("unnamed.hb"))));
    }

    public final void pushState(final Driver nextTruck)
    {
        // There is nothing to replay without a next truck or a saved snapshot.
        if(nextTruck == null || hasNoSaved())
        {
            return;
        } else
        {            
            // Saved items are replayed against the next truck through the scheduler, whose handler
            // is set in onStart.
            scheduler.processQueue(nextTruck, savedState.getItems());
            return;
        }
    }

    public final boolean hasNoSaved()
    {
        return savedState == null;
    }

    public final void setSaved(final Snapshot events)
    {
        // The object from events.getSnapshot is kept rather than events itself, and a null
        // argument clears the saved state.
        savedState = events == null ? null : events.getSnapshot();
    }

    private static Class loadClass(final String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(final ClassNotFoundException exception)
        {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    private Snapshot eventLog;
    private int points;
    private int perfectShiftCount;
    private final TaskQueue scheduler = new TaskQueue();
    private Snapshot savedState;
    private static Class dhClass;
    private static Class boosterEventsClass;
    private static Class dyClass;
    private static Class insuranceFeatureClass;
    private static Class hbClass;
    private static final String classPrefix;
    public static final String raceStartedEvent;
    public static final String shiftUpEvent;
    private static String truckBrokenEvent;

    static 
    {
        // The class's own name prefixes each event id, so the ids carry this class's name.
        String className = (dhClass != null ? dhClass : (dhClass = loadClass("unnamed.dh"))).getName();
        classPrefix = className;
        raceStartedEvent = (new StringBuffer()).append(className).append("EVENT_RACE_STARTED").toString();
        shiftUpEvent = (new StringBuffer()).append(className).append("EVENT_SHIFT_UP").toString();
        truckBrokenEvent = (new StringBuffer()).append(className).append("EVENT_TRUCK_BROKEN").toString();
    }
}
