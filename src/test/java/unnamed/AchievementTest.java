/*
 * Runs a career race through the game's services and checks the statistics screen's rows before
 * and after it: the won/raced count, the distance driven, and the earned flag of a tier on the
 * achievements tab. It also checks that each tier reached adds its fuel reward once, and that
 * spending money leaves the earned-money counter where it was. Rows are read by reflection through
 * row, so these tests depend on the order of the screen's rows vector.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Stack;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Statistics and achievements (J14): a race reaches AchievementStore (am) and
 * AchievementController (kd) through the services they attach to, and the statistics screen
 * shows what they keep.
 */
@RunWith(EmulatorSupport.class)
public class AchievementTest {
    private static final int RIGHT = 5;
    private static final int FIRE = 8;

    /**
     * Returns the raw row object, or the text field when the row is a TextLabel, so label rows
     * compare as strings and other rows as vectors.
     */
    private static Object row(AchievementScreen screen, int index) throws Exception {
        Object row = ((Vector) EmulatorSupport.field(AchievementScreen.class, screen, "rows")).elementAt(index);
        if (!(row instanceof TextLabel)) {
            return row;
        }
        return EmulatorSupport.field(TextLabel.class, row, "text");
    }

    @Test
    public void aWonRaceIsCountedAndShownAndTheTierItReachesPaysFuelOnce() throws Exception {
        GameInitializer game = EmulatorSupport.startGame();
        Stack events = ((AchievementController) GameApp.registry.get(AchievementController.class)).getReachedAchievements();
        StreamRecord level = ((hd) GameApp.registry.get(hd.class)).getNextLevel(CareerLocation.locations[0]);
        AchievementScreen screen = new AchievementScreen();
        screen.init();
        assertEquals("0/0", row(screen, 1));
        // Fuel before the race; later the test expects it to have grown by exactly the sum of
        // fuelReward over every reached tier, no more.
        int fuel = lo.getFuel();

        // the first career level: 400 m, won
        EmulatorSupport.race(game, level, true);
        // summary tab again: won/raced, and the quarter mile driven
        screen.onKeyPressed(FIRE);
        assertEquals("1/1", row(screen, 1));
        // 400 m is 0.40 km in metric units and about 0.25 mi otherwise, so only the leading digits
        // are compared and rounding in later digits does not matter.
        assertTrue(((String) row(screen, 13)).startsWith(GameApp.settings.isMetrics() ? "0.40" : "0.25"));
        // Every tier reached is waiting for the result screen's popup and has paid its fuel.
        assertTrue(events.contains(Upgrade.brakeI));
        int paid = 0;
        for (int i = 0; i < events.size(); ++i) {
            paid += ((Upgrade) events.elementAt(i)).fuelReward;
        }
        assertEquals(fuel + paid, lo.getFuel());
        // achievements tab: the 400 m category's first tier is earned
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(RIGHT);
        screen.onKeyPressed(FIRE);
        assertEquals(Boolean.TRUE, ((Vector) row(screen, 15)).elementAt(1));
        screen.release();

        // A tier already reached pays nothing more.
        int shown = events.size();
        EmulatorSupport.race(game, level, true);
        assertEquals(shown, events.size());
        assertEquals(fuel + paid, lo.getFuel());
    }

    @Test
    public void moneySpentIsNotCountedAsReceived() throws Exception {
        EmulatorSupport.startGame();
        lo account = (lo) GameApp.registry.get(lo.class);
        int received = Counter.moneyEarned.getValue();
        account.addMoney(100);
        assertTrue(account.spendMoney(40));
        assertEquals(received + 100, Counter.moneyEarned.getValue());
    }
}
