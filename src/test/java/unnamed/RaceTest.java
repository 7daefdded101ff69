package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Races as the game starts them and the race screen runs them (EmulatorSupport.race): dy starts
 * the race and builds the opponent, dh runs both trucks, dy reports the finish, and
 * RaceRewardCalculator scores it for the result screen to pay.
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
        race = (dy) GameApp.mainScreen.get(dy.class);
        score = ((RaceRewardCalculator) GameApp.mainScreen.get(RaceRewardCalculator.class)).getRewardState();
    }

    @Test
    public void theFirstRunGaragesRaceIsTheTutorialRaceAndItsFinishMovesTheTutorialOn() throws Exception {
        TutorialState tutorial = (TutorialState) GameApp.mainScreen.get(TutorialState.class);
        assertEquals(0, tutorial.getStage());
        GarageScreen garage = new GarageScreen();
        garage.init();
        // the fire key presses the garage's race button
        garage.onKeyPressed(8);
        assertEquals(ShortValues.keyH, race.getTarget());
        assertEquals(800, race.getStartPosition());
        EmulatorSupport.race(game, true);
        assertEquals(1, tutorial.getStage());
        garage.release();
    }

    @Test
    public void aQuickRaceIsWonOnTimeAndItsScoreIsPaidOnce() throws Exception {
        race.start(ShortValues.keyC, DISTANCE, null);
        EmulatorSupport.race(game, true);
        Driver player = race.getTrack();
        Driver opponent = race.getLastTrack();
        assertTrue(player.getPosition() >= DISTANCE);
        assertTrue(dy.getBatchCount() > 0);

        boolean won = opponent.getTicks() >= player.getTicks();
        assertEquals(won, score.isDone());
        int distanceMoney = DISTANCE / 4 * player.getMaxLevel();
        assertEquals(won ? distanceMoney : distanceMoney / 4, score.getBaseScore());
        assertEquals(won ? 1 : 0, score.getCoins());
        // Every shift, second gear on too, was taken as the rpm reached the perfect zone: with the
        // perfect launch and a win that makes three stars.
        assertTrue(player.getGear() >= 2 && score.countEventFour() >= player.getGear());
        assertEquals(won ? 3 : 2, score.countStars());

        // What the result screen does, on every frame until it leaves.
        int money = lo.getMoney();
        int nitro = lo.getNitro();
        score.applyScore();
        score.applyScore();
        assertEquals(money + score.getBaseScore() + score.getBonus(), lo.getMoney());
        assertTrue(score.getBonus() > 0);
        assertEquals(nitro + score.getCoins(), lo.getNitro());
    }

    @Test
    public void aTestDriveIsNeitherPaidNorCountedAndALostRaceIsCountedAsNoWin() throws Exception {
        int money = lo.getMoney();
        int races = Counter.wins.getValue();
        int won = Counter.losses.getValue();
        // The game loop's first frame builds the dealership's showroom.
        game.update(16);
        race.start(ShortValues.keyE, DISTANCE, null);
        EmulatorSupport.race(game, true);
        assertTrue(score.isDone());
        assertEquals(0, score.getBaseScore());
        score.applyScore();
        assertEquals(money, lo.getMoney());
        assertEquals(races, Counter.wins.getValue());

        // a quick race without a shift
        race.start(ShortValues.keyC, DISTANCE, null);
        EmulatorSupport.race(game, false);
        assertFalse(score.isDone());
        assertEquals(races + 1, Counter.wins.getValue());
        assertEquals(won, Counter.losses.getValue());
    }
}
