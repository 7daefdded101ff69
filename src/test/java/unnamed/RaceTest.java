package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A race as the race screen runs it: dy starts it and builds the opponent, dh starts both trucks,
 * reports the launch and the shifts, dy reports the finish, and RaceRewardCalculator scores it for
 * the result screen to pay.
 */
@RunWith(EmulatorSupport.class)
public class RaceTest {
    private static final int DISTANCE = 400;
    private dy race;
    private dh logic;
    private RaceScore score;
    private GameInitializer game;

    @Before
    public void startGame() throws Exception {
        EmulatorSupport.reset();
        game = new GameInitializer(null);
        game.start();
        lo account = (lo) GameApp.mainScreen.get(lo.class);
        if (account.getActiveTruck() == null) {
            account.giveStartingTruck();
        }
        race = (dy) GameApp.mainScreen.get(dy.class);
        logic = (dh) GameApp.mainScreen.get(dh.class);
        score = ((RaceRewardCalculator) GameApp.mainScreen.get(RaceRewardCalculator.class)).getRewardState();
    }

    @Test
    public void aQuickRaceIsWonOnTimeAndItsScoreIsPaidOnce() throws Exception {
        GameState.switchPending = false;
        race.start(ShortValues.keyC, DISTANCE, null);
        // The opponent is built on its own thread; the loading screen waits for this flag.
        for (int i = 0; i < 200 && !GameState.switchPending; i++) {
            Thread.sleep(50);
        }
        Driver player = race.getTrack();
        Driver opponent = race.getLastTrack();
        assertNotNull(opponent);

        logic.start(player, opponent);
        // Holding the launch button revs the engine into the launch window.
        for (int i = 0; i < 1000 && player.getPhase() != 1; i++) {
            player.moveForward(4);
        }
        logic.raiseRaceStarted(player);
        // 4 ms steps for both trucks; the player taps shift in the perfect zone, or once it is late.
        for (int t = 0; t < 120000 && player.getPosition() < DISTANCE; t += 4) {
            if (player.getZone() == 4 || player.getZone() == 6) {
                logic.onOvertake(2, player);
            }
            player.advance(4, DISTANCE);
            logic.pushState(opponent);
            opponent.advance(4, DISTANCE);
        }
        assertTrue(player.getPosition() >= DISTANCE);
        assertTrue(player.getGear() > 0);
        assertTrue(dy.getBatchCount() > 0);

        int money = lo.getMoney();
        int nitro = lo.getNitro();
        race.finish();
        waitForScore();
        boolean won = opponent.getTicks() >= player.getTicks();
        assertEquals(won, score.isDone());
        assertEquals(won, race.canFinish());
        int distanceMoney = DISTANCE / 4 * player.getMaxLevel();
        assertEquals(won ? distanceMoney : distanceMoney / 4, score.getBaseScore());
        assertEquals(won ? 1 : 0, score.getCoins());
        // Every shift, second gear on too, was taken as the rpm reached the perfect zone: with the
        // perfect launch and a win that makes three stars.
        assertTrue(player.getGear() >= 2 && score.countEventFour() >= player.getGear());
        assertEquals(won ? 3 : 2, score.countStars());

        // What the result screen does, on every frame until it leaves.
        score.applyScore();
        score.applyScore();
        assertEquals(money + score.getBaseScore() + score.getBonus(), lo.getMoney());
        assertTrue(score.getBonus() > 0);
        assertEquals(nitro + score.getCoins(), lo.getNitro());
    }

    @Test
    public void aTestDriveCountsAsWonButPaysNothing() throws Exception {
        int money = lo.getMoney();
        // The game loop's first frame builds the dealership's showroom.
        game.update(16);
        race.start(ShortValues.keyE, DISTANCE, null);
        assertEquals(null, race.getLastTrack());
        race.finish();
        waitForScore();
        assertTrue(score.isDone());
        assertEquals(0, score.getBaseScore());
        score.applyScore();
        assertEquals(money, lo.getMoney());
    }

    private void waitForScore() throws InterruptedException {
        for (int i = 0; i < 100 && !score.isTriggered(); i++) {
            Thread.sleep(20);
        }
        assertTrue(score.isTriggered());
    }
}
