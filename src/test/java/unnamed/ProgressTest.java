package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The statistics screen (J14), the daily counters (J16) and progress kept over a restart (J15),
 * on the services GameInitializer registers.
 */
@RunWith(EmulatorSupport.class)
public class ProgressTest {
    private static final int RIGHT = 5;
    private static final int FIRE = 8;
    private static final long DAY = 86400000L;

    private GameInitializer game;
    private lo account;

    @Before
    public void startGame() throws Exception {
        EmulatorSupport.reset();
        restart();
    }

    /** A new start: the static tune cache is empty again, the services are built anew. */
    private void restart() throws Exception {
        Field cache = TuningCache.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((Hashtable) cache.get(null)).clear();
        game = new GameInitializer(null);
        game.start();
        account = (lo) GameApp.mainScreen.get(lo.class);
    }

    /** The end of a frame, as GameCanvas runs it. */
    private void frame() {
        game.update(16);
        GameApp.settings.save();
        ((AchievementStore) GameApp.mainScreen.get(AchievementStore.class)).release();
        ((AchievementController) GameApp.mainScreen.get(AchievementController.class)).flushSave();
    }

    private static Object row(AchievementScreen screen, int index) throws Exception {
        Field rows = AchievementScreen.class.getDeclaredField("rows");
        rows.setAccessible(true);
        Object row = ((Vector) rows.get(screen)).elementAt(index);
        if (!(row instanceof TextLabel)) {
            return row;
        }
        Field text = TextLabel.class.getDeclaredField("text");
        text.setAccessible(true);
        return text.get(row);
    }

    @Test
    public void theStatisticsScreenShowsAWonRace() throws Exception {
        AchievementScreen screen = new AchievementScreen();
        screen.init();
        assertEquals("0/0", row(screen, 1));

        dy race = (dy) GameApp.mainScreen.get(dy.class);
        race.setTrack(account.getActiveTruck());
        race.setTarget(ShortValues.keyC);
        race.setStartPosition(400);
        race.fireEvent(dy.RACE_FINISHED_EVENT, new Object[] {Boolean.TRUE, ShortValues.keyC});
        RaceScore score = new RaceScore();
        score.setTarget(ShortValues.keyC);
        score.setDone(true);
        ((RaceRewardCalculator) GameApp.mainScreen.get(RaceRewardCalculator.class))
                .fireEvent(RaceRewardCalculator.rewardCalculatedEvent, new Object[] {score, IntConstants.INT_1});

        // summary tab again: won/raced
        screen.onKeyPressed(FIRE);
        assertEquals("1/1", row(screen, 1));
        // 2000 m driven is 1.25 miles or 2.01 km
        Counter.draws.setValue(2000);
        screen.onKeyPressed(FIRE);
        assertTrue(((String) row(screen, 13)).startsWith(GameApp.settings.isMetrics() ? "2.01" : "1.25"));
        // achievements tab: the first category's first tier is earned
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(FIRE);
        assertEquals(Boolean.TRUE, ((Vector) row(screen, 3)).elementAt(1));
        // every category's tier icons are drawn, the eight location tiers too
        screen.paint(Image.createImage(320, 240).getGraphics(), 16);
        screen.release();
    }

    @Test
    public void aNewDayOnTheGameClockResetsTheDailyRaces() {
        DailyRaceCounter daily = (DailyRaceCounter) GameApp.mainScreen.get(DailyRaceCounter.class);
        NetworkApi network = (NetworkApi) GameApp.mainScreen.get(NetworkApi.class);
        AppClock clock = (AppClock) GameApp.mainScreen.get(AppClock.class);
        dy race = (dy) GameApp.mainScreen.get(dy.class);
        long now = System.currentTimeMillis();
        network.postTimeEvent(now);
        frame();
        race.fireEvent(dy.RACE_STARTED_EVENT, ShortValues.DAILY);
        race.fireEvent(dy.RACE_STARTED_EVENT, ShortValues.keyC);
        race.fireEvent(dy.RACE_STARTED_EVENT, ShortValues.DAILY);
        assertEquals(2, daily.getDailyCount());

        // the server's time is a day later
        network.postTimeEvent(now + DAY);
        frame();
        assertTrue(clock.currentTime() >= now + DAY);
        assertEquals(0, daily.getDailyCount());
        assertEquals(0, GameApp.settings.getInt("count", -1));
    }

    @Test
    public void aRestartKeepsMoneyTrucksTunesStarsSettingsAndStatistics() throws Exception {
        account.addMoney(1234);
        hb trucks = (hb) GameApp.mainScreen.get(hb.class);
        account.addNewTruck(trucks.getTruck(18));
        Driver truck = account.getActiveTruck();
        Profile tune = truck.createDefaultConfig();
        tune.id = truck.getCreationTime();
        tune.gearRatios = new float[] {3.1f, 2.2f, 1.3f, 0.9f};
        TuningCache.saveTuning(tune, 4);
        truck.setConfig(tune);
        ((TruckStorage) GameApp.mainScreen.get(TruckStorage.class)).saveTrucks();
        hd career = (hd) GameApp.mainScreen.get(hd.class);
        StreamRecord level = career.getNextLevel(CareerLocation.locations[0]);
        dy race = (dy) GameApp.mainScreen.get(dy.class);
        race.setTrack(truck);
        race.setTarget(ShortValues.keyA);
        race.setState(level.getSpeed(), level.getId(), true);
        race.fireEvent(dy.RACE_FINISHED_EVENT, new Object[] {Boolean.TRUE, ShortValues.keyA});
        RaceScore score = new RaceScore();
        score.setDone(true);
        ((RaceRewardCalculator) GameApp.mainScreen.get(RaceRewardCalculator.class))
                .fireEvent(RaceRewardCalculator.rewardCalculatedEvent, new Object[] {score, IntConstants.INT_1});
        int stars = career.getStageScore(CareerLocation.locations[0]);
        assertTrue(stars > 0);
        GameApp.settings.put("KEY_SOUND", Boolean.FALSE);
        int money = lo.getMoney();
        int count = lo.getAllTrucks().size();
        frame();

        restart();
        assertEquals(money, lo.getMoney());
        assertEquals(count, lo.getAllTrucks().size());
        Driver again = account.getActiveTruck();
        assertEquals(truck.getCreationTime(), again.getCreationTime());
        assertEquals(0.9f, again.getConfig().gearRatios[3], 0f);
        assertEquals(2.2f, TuningCache.loadTuning(truck.getCreationTime())[4].gearRatios[1], 0f);
        assertEquals(stars, ((hd) GameApp.mainScreen.get(hd.class)).getStageScore(CareerLocation.locations[0]));
        assertFalse(GameApp.settings.isSound());
        assertEquals(1, Counter.wins.getValue());
    }
}
