/*
 * Runs races through the registered race service and reads their outcome on the reward state. A
 * test drive scores nothing and is neither paid nor counted, while a lost quick race counts as run
 * but not won. It also fills the race screen's effect queue through its private method, using
 * reflection, and checks that the race select screen keeps a mode picked by touch after back.
 * Every test starts a fresh game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The race rules on races as the game starts them and the race screen runs them
 * (EmulatorSupport.race): dy starts the race and builds the opponent, dh runs both trucks, dy
 * reports the finish, and RaceRewardCalculator scores it for the result screen to pay. StartTest
 * races through the race and result screens themselves.
 */
@RunWith(EmulatorSupport.class)
public class RaceTest {
    private static final int DISTANCE = 400;
    private GameInitializer game;
    private dy race;
    private RaceScore score;

    @Before
    public void startGame() throws Exception {
        game = EmulatorSupport.startGame();
        race = (dy) GameApp.registry.get(dy.class);
        // Fetched once. The same reward state is read after each race, so every race overwrites
        // what the previous one left there.
        score = ((RaceRewardCalculator) GameApp.registry.get(RaceRewardCalculator.class)).getRewardState();
    }

    @Test
    public void aTestDriveIsNeitherPaidNorCountedAndALostRaceIsCountedAsNoWin() throws Exception {
        int money = lo.getMoney();
        int races = Counter.racesRun.getValue();
        int won = Counter.racesWon.getValue();
        // The game loop's first frame builds the dealership's showroom.
        game.update(16);
        race.start(ShortValues.TEST_DRIVE, DISTANCE, null);
        EmulatorSupport.race(game, true);
        assertTrue(score.isWon());
        // A base score of 0, so applyScore below has nothing to pay.
        assertEquals(0, score.getBaseScore());
        score.applyScore();
        assertEquals(money, lo.getMoney());
        // The test drive left the run counter unchanged.
        assertEquals(races, Counter.racesRun.getValue());

        // a quick race without a shift
        race.start(ShortValues.QUICK, DISTANCE, null);
        EmulatorSupport.race(game, false);
        assertFalse(score.isWon());
        assertEquals(races + 1, Counter.racesRun.getValue());
        assertEquals(won, Counter.racesWon.getValue());
    }

    @Test
    public void aSixthEffectWhileFiveShowTakesASlot() throws Exception {
        RaceScreen2 screen = new RaceScreen2();
        // queueEffect is private, so it is called through reflection with an int parameter.
        Method queue = RaceScreen2.class.getDeclaredMethod("queueEffect", new Class[] {int.class});
        queue.setAccessible(true);
        // Six effects into a queue that holds five.
        for (int effect = 1; effect <= 6; effect++) {
            queue.invoke(screen, new Object[] {new Integer(effect)});
        }
        // all five as new: the first pair is reused
        assertEquals(6, ((int[]) EmulatorSupport.field(RaceScreen2.class, screen, "effectQueue"))[0]);
    }

    @Test
    public void aModeOpenedByTouchIsTheOneFireOpensAgainAfterBack() throws Exception {
        // Set before init so the screen is built with this setting in place.
        GameApp.settings.put("career_popup", Boolean.TRUE);
        RaceSelectScreen screen = new RaceSelectScreen();
        screen.init();
        // the quick race button, 94 right of and 22 above the centre; back, then fire
        screen.onPointerDragged(254, 98);
        screen.onPointerReleased(254, 98);
        assertEquals(new Integer(3), EmulatorSupport.field(RaceSelectScreen.class, screen, "mode"));
        // Back with -7 and fire with 8. The mode must still be 3, the one picked by touch.
        screen.onKeyPressed(-7);
        screen.onKeyPressed(8);
        assertEquals(new Integer(3), EmulatorSupport.field(RaceSelectScreen.class, screen, "mode"));
        screen.release();
    }
}
