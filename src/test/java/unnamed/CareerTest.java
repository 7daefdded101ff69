package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The career: hd reads career_stock.binary, and the reward event of a finished career race stores
 * its stars and opens the next location.
 */
@RunWith(EmulatorSupport.class)
public class CareerTest {
    private hd career;

    @Before
    public void startGame() throws Exception {
        EmulatorSupport.reset();
        new GameInitializer(null).start();
        career = (hd) GameApp.mainScreen.get(hd.class);
    }

    @Test
    public void everyLocationHasLevelsAgainstKnownTrucks() {
        for (int i = 0; i < CareerLocation.locations.length; i++) {
            CareerLocation location = CareerLocation.locations[i];
            Vector levels = career.findStage(CareerLocation.indexOf(location)).getEntries();
            assertEquals(5, levels.size());
            for (int j = 0; j < levels.size(); j++) {
                // The opponent is built from trucks.bin and races the tune the career data gives
                // it, one ratio for each of the truck's gears.
                Driver opponent = ((StreamRecord) levels.elementAt(j)).createSprite();
                assertEquals(opponent.tuning.gearRatios.length, opponent.getConfig().gearRatios.length);
            }
            // Only the first location is open on a new game.
            assertEquals(i == 0 ? 0 : 3, career.getStatus(location));
        }
    }

    @Test
    public void winningTheLastLevelOpensTheNextLocation() {
        CareerLocation first = CareerLocation.locations[0];
        CareerLocation second = CareerLocation.locations[1];
        Vector levels = career.findStage(CareerLocation.indexOf(first)).getEntries();
        for (int i = 0; i < levels.size(); i++) {
            assertEquals(3, career.getStatus(second));
            finishRace((StreamRecord) levels.elementAt(i), true);
        }
        assertTrue(career.isComplete(first));
        assertEquals(2, career.getStatus(first));
        assertEquals(0, career.getStatus(second));
        assertEquals(levels.size(), career.getCompletedLevels(first));
        assertTrue(career.getStageScore(first) >= levels.size());
    }

    @Test
    public void aWorseResultKeepsTheStarsWon() {
        StreamRecord level = career.getNextLevel(CareerLocation.locations[0]);
        finishRace(level, true);
        int stars = career.getStageScore(CareerLocation.locations[0]);
        finishRace(level, false);
        assertEquals(stars, career.getStageScore(CareerLocation.locations[0]));
        assertFalse(level == career.getNextLevel(CareerLocation.locations[0]));
    }

    /**
     * What the reward calculator hands on when a career race ends.
     */
    private void finishRace(StreamRecord level, boolean done) {
        dy race = (dy) GameApp.mainScreen.get(dy.class);
        race.setTarget(ShortValues.keyA);
        race.setState(level.getSpeed(), level.getId(), true);
        RaceScore score = new RaceScore();
        score.setDone(done);
        career.onResult(new Property(RaceRewardCalculator.rewardCalculatedEvent, new Object[] {score, new Integer(1)}));
    }
}
