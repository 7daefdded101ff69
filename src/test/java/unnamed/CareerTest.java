/*
 * Checks the career data and how it advances. Every location must have five levels, and each
 * level's opponent must carry one gear ratio per gear. The encrypted career file must decode the
 * same whether its stream gives all its bytes at once or one byte per read. Winning all of a
 * location's levels marks it complete and changes the next location's status. Replaying a level
 * without shifting must not lower the stored stars, and perfect priority on one location alone
 * must not make isAllPerfect true. Each test starts from empty record stores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The career: hd reads career_stock.binary, and the reward of a career race run through dy and dh
 * stores its stars and opens the next location.
 */
@RunWith(EmulatorSupport.class)
public class CareerTest {
    private GameInitializer game;
    private hd career;

    @Before
    public void startGame() throws Exception {
        // startGame deletes every record store first, so each test sees a new game's statuses and
        // scores.
        game = EmulatorSupport.startGame();
        career = (hd) GameApp.registry.get(hd.class);
    }

    @Test
    public void everyLocationHasLevelsAgainstKnownTrucks() {
        for (int i = 0; i < CareerLocation.locations.length; i++) {
            CareerLocation location = CareerLocation.locations[i];
            Vector levels = career.findStage(CareerLocation.idOf(location)).getEntries();
            assertEquals(5, levels.size());
            for (int j = 0; j < levels.size(); j++) {
                // The opponent is built from trucks.bin and races the tune the career data gives
                // it, one ratio for each of the truck's gears.
                Driver opponent = ((StreamRecord) levels.elementAt(j)).createTruck();
                assertEquals(opponent.tuning.gearRatios.length, opponent.getConfig().gearRatios.length);
            }
            // Only the first location is open on a new game.
            assertEquals(i == 0 ? 0 : 3, career.getStatus(location));
        }
    }

    @Test
    public void theCareerFileReadsTheSameFromAStreamThatHandsOutOneByteAtATime() throws Exception {
        byte[] data = SystemUtils.readResource("career_stock.binary");
        // Caps every bulk read at one byte, so any decoding state that XorCryptInputStream carries
        // from one read to the next is tested at every byte boundary.
        InputStream slow = new ByteArrayInputStream(data) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        XorCryptInputStream whole = new XorCryptInputStream(new ByteArrayInputStream(data), "betaKeyCareerCry2");
        XorCryptInputStream parts = new XorCryptInputStream(slow, "betaKeyCareerCry2");
        // Compares byte by byte until the full-speed stream ends; the check that follows requires
        // the one-byte stream to end at the same point.
        for (int b; (b = whole.read()) >= 0; ) {
            assertEquals(b, parts.read());
        }
        assertEquals(-1, parts.read());
    }

    @Test
    public void winningTheLastLevelOpensTheNextLocationAndALostRaceKeepsTheStars() throws Exception {
        CareerLocation first = CareerLocation.locations[0];
        CareerLocation second = CareerLocation.locations[1];
        Vector levels = career.findStage(CareerLocation.idOf(first)).getEntries();
        for (int i = 0; i < levels.size(); i++) {
            // Checked before every race, so the second location must keep status 3 until the last
            // of the first location's levels has been won.
            assertEquals(3, career.getStatus(second));
            EmulatorSupport.race(game, (StreamRecord) levels.elementAt(i), true);
        }
        assertTrue(career.isComplete(first));
        assertEquals(2, career.getStatus(first));
        // After the fifth win the second location reads 0, the value the first one had when it was
        // the only open location.
        assertEquals(0, career.getStatus(second));
        assertEquals(levels.size(), career.getCompletedLevels(first));
        int stars = career.getStageScore(first);
        // At least one star per won level, so five wins give a score of five or more.
        assertTrue(stars >= levels.size());

        // the first level again, without a shift
        EmulatorSupport.race(game, (StreamRecord) levels.elementAt(0), false);
        // The score after the replay must equal the earlier one, so a worse result never lowers a
        // stage's stored stars.
        assertEquals(stars, career.getStageScore(first));

        // three stars on every level of the first location alone is no perfect career
        for (int i = 0; i < levels.size(); i++) {
            ((StreamRecord) levels.elementAt(i)).setPriority(3);
        }
        assertFalse(career.isAllPerfect());
    }
}
