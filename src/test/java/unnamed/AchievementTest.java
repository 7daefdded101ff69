package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Stack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Statistics and achievements (J14): the events a race fires reach AchievementStore (am) and
 * AchievementController (kd) through the services they attach to in GameInitializer.
 */
@RunWith(EmulatorSupport.class)
public class AchievementTest {
    private static dy race;
    private static RaceRewardCalculator rewards;
    private static AchievementController controller;

    @BeforeClass
    public static void startGame() throws Exception {
        EmulatorSupport.reset();
        new GameInitializer(null).start();
        race = (dy) GameApp.mainScreen.get(dy.class);
        rewards = (RaceRewardCalculator) GameApp.mainScreen.get(RaceRewardCalculator.class);
        controller = (AchievementController) GameApp.mainScreen.get(AchievementController.class);
        race.setTrack(((lo) GameApp.mainScreen.get(lo.class)).getActiveTruck());
    }

    private static void finishRace(Short target, boolean won) {
        race.setTarget(target);
        race.setStartPosition(400);
        race.fireEvent(dy.RACE_FINISHED_EVENT, new Object[] {won ? Boolean.TRUE : Boolean.FALSE, target});
        RaceScore score = new RaceScore();
        score.setTarget(target);
        score.setDone(won);
        rewards.fireEvent(RaceRewardCalculator.rewardCalculatedEvent, new Object[] {score, IntConstants.INT_1});
    }

    @Test
    public void wonQuickRaceCountsReachesTierPaysFuelOnceAndIsSaved() {
        int races = Counter.wins.getValue();
        int quickWins = Counter.points.getValue();
        int fuel = lo.getFuel();
        Stack events = controller.getEvents();
        int shown = events.size();

        finishRace(ShortValues.keyC, true);

        assertEquals(races + 1, Counter.wins.getValue());
        assertEquals(quickWins + 1, Counter.points.getValue());
        assertTrue(Upgrade.intakeI.isGoalReached());
        assertTrue(events.contains(Upgrade.intakeI));
        // Every tier reached by this race is waiting for the result screen and has paid its fuel.
        int paid = 0;
        for (int i = shown; i < events.size(); ++i) {
            paid += ((Upgrade) events.elementAt(i)).level;
        }
        assertEquals(fuel + paid, lo.getFuel());

        // A tier already reached pays nothing more.
        shown = events.size();
        finishRace(ShortValues.keyC, true);
        assertEquals(shown, events.size());
        assertEquals(fuel + paid, lo.getFuel());

        // The frame loop's flush writes both files; a fresh read of them holds the new values.
        ((AchievementStore) GameApp.mainScreen.get(AchievementStore.class)).release();
        controller.flushSave();
        assertEquals(quickWins + 2, new PropertyStore("StatisticsApi.save").getInt(IntConstants.INT_8, 0));
        assertEquals(quickWins + 2, new PropertyStore("ohcho.save").getInt(IntConstants.INT_0, 0));
    }

    @Test
    public void moneySpentIsNotCountedAsReceived() {
        lo account = (lo) GameApp.mainScreen.get(lo.class);
        int received = Counter.plays.getValue();
        account.addMoney(100);
        assertTrue(account.spendMoney(40));
        assertEquals(received + 100, Counter.plays.getValue());
    }

    @Test
    public void testDriveAndLostRaceCountNoWin() {
        int races = Counter.wins.getValue();
        int won = Counter.losses.getValue();

        finishRace(ShortValues.keyE, true);
        assertEquals(races, Counter.wins.getValue());
        assertEquals(won, Counter.losses.getValue());

        finishRace(ShortValues.keyC, false);
        assertEquals(races + 1, Counter.wins.getValue());
        assertEquals(won, Counter.losses.getValue());
    }
}
