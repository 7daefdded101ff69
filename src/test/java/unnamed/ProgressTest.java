/*
 * Checks three kinds of kept state. The daily race count drops to zero once the network service
 * posts a server time a day later. The property store writes arrays, booleans and nested tables,
 * and keeps its earlier record when a write fails. Money, trucks, parts, tunes, stage scores,
 * settings and the race counter survive a quit and restart. Each test begins from
 * EmulatorSupport.reset(). The restart tests also clear the static tune cache by reflection, so
 * every value read back afterwards must come from storage rather than memory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.telrilin.dragracing.GameCanvas;

/**
 * The daily counters (J16), on the services GameInitializer registers, and progress kept over a
 * restart of the MIDlet (J15), saved by its own frame loop.
 */
@RunWith(EmulatorSupport.class)
public class ProgressTest {
    /** The keys as the top bar's popups receive them. */
    private static final int FIRE = -6;
    /**
     * Used with FIRE to walk the top bar's settings popup: each DOWN moves the focus one entry
     * before the next FIRE toggles it.
     */
    private static final int DOWN = 6;
    /**
     * One day in milliseconds, 24 × 3600 × 1000, the step the posted server time moves forward to
     * begin a new day.
     */
    private static final long DAY = 86400000L;

    /** A start on a phone the game was never started on. */
    @Before
    public void reset() throws Exception {
        EmulatorSupport.reset();
    }

    /** A start of the MIDlet as the host makes it: the tune cache, a static, is empty again. */
    private static GameCanvas restart() throws Exception {
        ((Hashtable) EmulatorSupport.field(TuningCache.class, null, "cache")).clear();
        // The cache is cleared before the restart. Otherwise tunes saved before the quit would
        // still sit in the static table, and the restart test would pass without reading them
        // back.
        return EmulatorSupport.restart();
    }

    @Test
    public void aNewDayOnTheGameClockResetsTheDailyRaces() throws Exception {
        GameInitializer game = EmulatorSupport.startGame();
        lo account = (lo) GameApp.registry.get(lo.class);
        DailyRaceCounter daily = (DailyRaceCounter) GameApp.registry.get(DailyRaceCounter.class);
        NetworkApi network = (NetworkApi) GameApp.registry.get(NetworkApi.class);
        AppClock clock = (AppClock) GameApp.registry.get(AppClock.class);
        dy race = (dy) GameApp.registry.get(dy.class);
        // Taken once so both posted server times are measured from the same instant.
        long now = System.currentTimeMillis();
        // Two tournament turns started, the first on the phone's clock before the server's time
        // is heard; with no ghost to be had the tournament screen's task runs.
        race.startWithTruck(ShortValues.DAILY, 400, account.getActiveTruck(), new Thread());
        // A 16 ms frame runs after the post, so the registered services get an update before the
        // second turn starts.
        network.postTimeEvent(now);
        game.update(16);
        race.startWithTruck(ShortValues.DAILY, 400, account.getActiveTruck(), new Thread());
        // Both turns count: the first under the phone's clock, the second after the server's time
        // was heard.
        assertEquals(2, daily.getDailyCount());

        // the server's time is a day later
        network.postTimeEvent(now + DAY);
        game.update(16);
        // The clock has taken the later server time, so from its view a new day has begun.
        assertTrue(clock.currentTime() >= now + DAY);
        assertEquals(0, daily.getDailyCount());
        // The reset also reaches the saved settings under "count". The default of -1 makes a
        // missing key fail instead of passing as 0.
        assertEquals(0, GameApp.settings.getInt("count", -1));
    }

    @Test
    public void arraysAndTablesLoadBackAndAFailedSaveKeepsTheRecord() {
        // A second store opened under the same name reloads whatever save wrote, which is how the
        // checks below read the record back.
        PropertyStore store = new PropertyStore("Test.save");
        Hashtable inner = new Hashtable();
        inner.put("k", new Integer(1));
        store.put("names", new String[] {"a", "b"});
        store.put("flags", new boolean[] {true, false});
        store.put("inner", inner);
        // a class the store does not list is saved as null and left out on load
        store.put("char", new Character('c'));
        store.putInt("int", 5);
        assertTrue(store.save());
        Hashtable again = new PropertyStore("Test.save").getEntries();
        // Four entries: names, flags, inner and int. The Character entry is dropped on load.
        assertEquals(4, again.size());
        assertEquals("b", ((String[]) again.get("names"))[1]);
        assertTrue(((boolean[]) again.get("flags"))[0]);
        // Hashtable equality compares entries, so the nested table must come back with the same
        // key and value, not the same object.
        assertEquals(inner, again.get("inner"));

        // a text too long for writeUTF
        store.put("names", new String(new char[70000]));
        // 70000 NUL characters take two bytes each in modified UTF-8, about 140000 bytes, far past
        // the 65535-byte limit of writeUTF, so the save reports failure.
        assertFalse(store.save());
        // The reload still finds the four entries of the first save, so the failed write left the
        // earlier record in place.
        assertEquals(4, new PropertyStore("Test.save").getEntries().size());
    }

    @Test
    public void aRestartKeepsMoneyTrucksPartsTunesStarsSettingsAndStatistics() throws Exception {
        // Restarts through the host's start path rather than startGame, so the later quit and
        // restart follow the same path.
        GameCanvas canvas = restart();
        EmulatorSupport.waitForScreen(GarageScreen.class);
        lo account = (lo) GameApp.registry.get(lo.class);
        hd career = (hd) GameApp.registry.get(hd.class);
        EmulatorSupport.race(null, career.getNextLevel(CareerLocation.locations[0]), true);
        // A score above zero shows the race was won and recorded against the first career
        // location.
        int stars = career.getStageScore(CareerLocation.locations[0]);
        assertTrue(stars > 0);
        // a truck bought and named, a part fitted, a tune kept in a slot
        GameApp.settings.setMoney(100000);
        assertTrue(account.buyTruck(((hb) GameApp.registry.get(hb.class)).getTruck(18), "Blue"));
        Driver truck = account.getActiveTruck();
        // The first group of unit 0's upgrade slots; its first part is fitted through the upgrade
        // service.
        PartList parts = (PartList) Achievement.groupByType(0, truck.getStats().getUpgradeSlots()).elementAt(0);
        ((UpgradeEvents) GameApp.registry.get(UpgradeEvents.class)).applyUpgradeSet(parts.getPart(0), parts, truck);
        Profile tune = truck.createDefaultConfig();
        // The tune's id is the truck's creation time, the key loadTuning reads it back under after
        // the restart.
        tune.id = truck.getCreationTime();
        tune.gearRatios = new float[] {3.1f, 2.2f, 1.3f, 0.9f};
        // Kept in slot 4, the slot read back after the restart.
        TuningCache.saveTuning(tune, 4);
        truck.setConfig(tune);
        ((TruckStorage) GameApp.registry.get(TruckStorage.class)).saveTrucks();
        // the top bar's settings: sound, vibration and metric units each toggled
        boolean sound = GameApp.settings.isSound();
        boolean vibration = GameApp.settings.isVibration();
        boolean metric = GameApp.settings.isMetrics();
        MenuScreen bar = new MenuScreen(true, true);
        bar.setMode(7);
        // Three FIRE presses with a DOWN between each, toggling the first three entries of the
        // popup: sound, vibration and metric units.
        bar.keyPressed(FIRE);
        bar.keyPressed(DOWN);
        bar.keyPressed(FIRE);
        bar.keyPressed(DOWN);
        bar.keyPressed(FIRE);
        // Read after all purchases, since this exact figure must come back after the restart.
        int money = lo.getMoney();
        // the game's frame loop saves what changed, and the player quits
        EmulatorSupport.quit(canvas);

        canvas = restart();
        // A later start opens GarageScreen2 rather than the first-run GarageScreen.
        EmulatorSupport.waitForScreen(GarageScreen2.class);
        account = (lo) GameApp.registry.get(lo.class);
        assertEquals(money, lo.getMoney());
        // The starter truck plus the one bought above.
        assertEquals(2, lo.getAllTrucks().size());
        Driver again = account.getActiveTruck();
        assertEquals(truck.getCreationTime(), again.getCreationTime());
        assertEquals("Blue", again.getLabel());
        assertEquals(parts.getPart(0).getId(), again.getStats().getFittedIds()[0]);
        assertEquals(0.9f, again.getConfig().gearRatios[3], 0f);
        // Slot 4's second gear ratio. The cache was cleared on restart, so this value comes from
        // storage.
        assertEquals(2.2f, TuningCache.loadTuning(truck.getCreationTime())[4].gearRatios[1], 0f);
        assertEquals(stars, ((hd) GameApp.registry.get(hd.class)).getStageScore(CareerLocation.locations[0]));
        assertEquals(!sound, GameApp.settings.isSound());
        assertEquals(!vibration, GameApp.settings.isVibration());
        assertEquals(!metric, GameApp.settings.isMetrics());
        // Only the career race above was run, so the restored counter is exactly 1.
        assertEquals(1, Counter.racesRun.getValue());

        // a saved truck list that does not match the trucks kept is replaced by a starter truck
        GameApp.settings.setTrucks(new Vector());
        // Saved directly so the empty list reaches storage before the shutdown.
        GameApp.settings.save();
        GameCanvas.shutdown();
        EmulatorSupport.waitForEnd(canvas);
        restart();
        EmulatorSupport.waitForScreen(GarageScreen2.class);
        // Only the replacement starter truck is left.
        assertEquals(1, lo.getAllTrucks().size());
        GameCanvas.shutdown();
    }
}
