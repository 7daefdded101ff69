/*
 * Plays the game end to end on the emulator. It starts the MIDlet, sends keys to its canvas, waits
 * on screens and on private fields read by reflection, and checks money, tutorial stage, truck
 * names and the active truck across quits and restarts. drive() plays one race by holding fire,
 * then shifting once per gear in the shift zone, and checks that the money paid equals the total
 * the result screen shows. show() adds a short pause after a screen appears. Two smaller tests
 * cover repeated screen changes and a registry key put twice.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorSupport.FIRE;
import static unnamed.EmulatorSupport.RIGHT;
import static unnamed.EmulatorSupport.SOFT_RIGHT;
import static unnamed.EmulatorSupport.UP;
import static unnamed.EmulatorSupport.answerSoundPrompt;
import static unnamed.EmulatorSupport.field;
import static unnamed.EmulatorSupport.quit;
import static unnamed.EmulatorSupport.restart;
import static unnamed.EmulatorSupport.waitFor;
import static unnamed.EmulatorSupport.waitForScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;

/**
 * The game as the host runs it and a player plays it: the MIDlet started, keys sent to its canvas
 * (EmulatorSupport's keys), the screen read back.
 */
@RunWith(EmulatorSupport.class)
public class StartTest {
    @Test
    public void firstStartRacesTheTutorialThenTheHubsQuickRaceAndLaterStartsOpenTheHub() throws Exception {
        EmulatorSupport.reset();
        GameCanvas canvas = EmulatorSupport.startMidlet();
        // The logo screen comes first on a new start.
        waitForScreen(LogoScreen.class);

        // the purchase kit's front screen takes the display until a key leaves it
        waitFor(GameCanvas.class, canvas, "uiActive", Boolean.TRUE);
        canvas.keyPressed(FIRE);
        answerSoundPrompt(canvas);
        show(GarageScreen.class);
        TutorialState tutorial = (TutorialState) GameApp.registry.get(TutorialState.class);
        // A new player starts at tutorial stage 0.
        assertEquals(0, tutorial.getStage());

        // the first-run garage's race button: the tutorial race, 800 m; its finish moves the
        // tutorial on, and the result screen's button leads to the hub
        dy race = (dy) GameApp.registry.get(dy.class);
        int money = lo.getMoney();
        canvas.keyPressed(FIRE);
        // drive returns the total it was paid, and money accumulates the expected balance.
        money += drive(canvas, ResultScene.class);
        assertEquals(ShortValues.TUTORIAL, race.getTarget());
        assertEquals(800, race.getDistance());
        assertEquals(1, tutorial.getStage());
        // FIRE on the result screen leads on to the hub.
        canvas.keyPressed(FIRE);

        // the hub's hint pages; the last one installs the free part
        show(GarageScreen2.class);
        // One FIRE for each of the three hint pages.
        for (int i = 0; i < 3; ++i) {
            canvas.keyPressed(FIRE);
        }
        // Stage 3 is reached once the last page installs the free part.
        waitFor(TutorialState.class, tutorial, "stage", new Integer(3));

        // the hub's race button; race select's career intro, its quick race and race buttons
        canvas.keyPressed(UP);
        canvas.keyPressed(FIRE);
        show(RaceSelectScreen.class);
        canvas.keyPressed(FIRE);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(FIRE);
        canvas.keyPressed(FIRE);
        // The quick race runs on RaceScreen2, while the tutorial race ran on ResultScene.
        money += drive(canvas, RaceScreen2.class);
        assertEquals(ShortValues.QUICK, race.getTarget());
        canvas.keyPressed(FIRE);
        show(RaceSelectScreen.class);
        canvas.keyPressed(SOFT_RIGHT);
        show(GarageScreen2.class);
        // Money equals the two race totals added, so nothing else was paid or charged.
        assertEquals(money, lo.getMoney());

        // a truck as a purchase at the dealer adds it; then quit
        lo account = (lo) GameApp.registry.get(lo.class);
        // A second truck is added, so the carousel later has two trucks to switch between.
        account.addNewTruck(((hb) GameApp.registry.get(hb.class)).getTruck(17));
        quit(canvas);

        // a later start keeps the record stores and opens the hub, with the top bar's truck
        // offer, which the soft key closes
        canvas = restart();
        Object hub = show(GarageScreen2.class);
        assertEquals(money, lo.getMoney());
        MenuScreen bar = (MenuScreen) field(GarageScreen2.class, hub, "bottomBar");
        assertEquals(6, bar.getState());
        canvas.keyPressed(SOFT_RIGHT);

        // rename the active truck through the text dialog
        account = (lo) GameApp.registry.get(lo.class);
        Driver first = account.getActiveTruck();
        // Four RIGHT presses bring the focus to the button that opens the rename dialog.
        for (int i = 0; i < 4; ++i) {
            canvas.keyPressed(RIGHT);
        }
        canvas.keyPressed(FIRE);
        DragRacing4x4 midlet = DragRacing4x4.instance;
        // Polls at most 100 × 50 ms = 5 s for the MIDlet to create its text box.
        for (int i = 0; i < 100 && field(DragRacing4x4.class, midlet, "dialog") == null; ++i) {
            Thread.sleep(50);
        }
        TextBox dialog = (TextBox) field(DragRacing4x4.class, midlet, "dialog");
        // the host hides and shows the canvas by events of its own, and the game's loop throws
        // away keys that come before it runs again after the show
        waitFor(GameCanvas.class, canvas, "paused", Boolean.TRUE);
        dialog.setString("Bigfoot");
        // The dialog is answered through the MIDlet's OK command, which applies the name at once.
        midlet.commandAction((Command) field(DragRacing4x4.class, midlet, "okCommand"), dialog);
        assertEquals("Bigfoot", first.getLabel());
        waitFor(GameCanvas.class, canvas, "paused", Boolean.FALSE);
        long shown = System.currentTimeMillis();
        // Waits up to 900 × 50 ms = 45 s for a frame drawn after the show, so the keys below are
        // not thrown away.
        for (int i = 0; i < 900 && ((Long) field(GameCanvas.class, canvas, "lastFrameTime")).longValue() < shown; ++i) {
            Thread.sleep(50);
        }

        // the carousel: up through the three side buttons to the arrows, which step to the other
        int index = lo.getAllTrucks().indexOf(first);
        for (int i = 0; i < 4; ++i) {
            canvas.keyPressed(UP);
        }
        canvas.keyPressed(FIRE);
        for (int i = 0; i < 100 && account.getActiveTruck() == first; ++i) {
            Thread.sleep(50);
        }
        assertEquals(lo.getAllTrucks().elementAt(1 - index), account.getActiveTruck());
        // Switching trucks keeps the hub as the current screen.
        assertEquals(GarageScreen2.class, field(GameCanvas.class, null, "currentScreen").getClass());
        quit(canvas);

        // the name and the choice outlast the restart
        canvas = restart();
        waitForScreen(GarageScreen2.class);
        account = (lo) GameApp.registry.get(lo.class);
        // Looked up by position, since the truck objects are rebuilt on restart.
        assertEquals("Bigfoot", ((Driver) lo.getAllTrucks().elementAt(index)).getLabel());
        assertEquals(lo.getAllTrucks().elementAt(1 - index), account.getActiveTruck());
        GameCanvas.shutdown();
    }

    /** The host's JVM loads no reflection accessor through the MIDlet's class loader (README, Run). */
    @Test
    public void aScreenOpensMoreThanSixteenTimes() throws Exception {
        EmulatorSupport.reset();
        GameCanvas canvas = restart();
        Object screen = waitForScreen(GarageScreen.class);
        // Forty changes, alternating between two screens. Each one waits until the current screen
        // differs from the last, up to 900 × 20 ms = 18 s.
        for (int i = 0; i < 40; ++i) {
            GameCanvas.changeScreen(i % 2 == 0 ? CreditsScreen.class : GarageScreen.class);
            for (int j = 0; j < 900 && field(GameCanvas.class, null, "currentScreen") == screen; ++j) {
                Thread.sleep(20);
            }
            screen = field(GameCanvas.class, null, "currentScreen");
            // Even turns expect the credits screen, odd ones the first-run garage.
            assertEquals(i % 2 == 0 ? CreditsScreen.class : GarageScreen.class, screen.getClass());
        }
        quit(canvas);
    }

    /** A service put again under its key replaces the old one in the frame's updates too. */
    @Test
    public void aServicePutAgainIsTheOnlyOneUpdated() {
        // One counter for each service, so the check can tell which one was updated.
        final int[] updates = new int[2];
        ServiceRegistry registry = new ServiceRegistry();
        registry.put(lo.class, new BaseApi() { protected void update() { updates[0]++; } });
        registry.put(lo.class, new BaseApi() { protected void update() { updates[1]++; } });
        registry.update();
        assertEquals(0, updates[0]);
        // Only the second service put under lo.class was updated.
        assertEquals(1, updates[1]);
    }

    /**
     * Races as a player does on the race screen: holds fire through the launch, lets go, then
     * presses up to shift once in each gear when the revs reach the shift zone, until the result
     * screen opens. By then the money has risen by the total that screen shows, which is returned.
     */
    private static int drive(GameCanvas canvas, Class raceScreen) throws Exception {
        // Read before the race, for the money check at the end.
        int money = lo.getMoney();
        show(raceScreen);
        dy race = (dy) GameApp.registry.get(dy.class);
        Driver truck = race.getTruck();
        canvas.keyPressed(FIRE);
        // FIRE is held 1.5 s through the launch before release.
        Thread.sleep(1500);
        canvas.keyReleased(FIRE);
        int shifted = -1;
        // At most 6000 × 20 ms = 2 minutes of racing.
        for (int i = 0; i < 6000; ++i) {
            Object screen = field(GameCanvas.class, null, "currentScreen");
            // Ends as soon as the race screen is gone.
            if (screen == null || screen.getClass() != raceScreen) {
                break;
            }
            // the race runs (state 5) and the rev counter shows the shift zone, or past it
            int zone = truck.getZone();
            // shifted records the gear already shifted from, so each gear gets one UP press at
            // most.
            if (new Integer(5).equals(field(RaceScreen2.class, screen, "state")) && (zone == 4 || zone == 6)
                    && truck.getGear() != shifted) {
                shifted = truck.getGear();
                canvas.keyPressed(UP);
            }
            Thread.sleep(20);
        }
        Object result = show(RaceResultScreen.class);
        // Waits until the result screen reports the race's mode, so its total belongs to this
        // race.
        waitFor(RaceResultScreen.class, result, "raceMode", race.getTarget());
        // The shown total is parsed as a plain integer.
        int total = Integer.parseInt((String) field(RaceResultScreen.class, result, "totalText"));
        assertEquals(money + total, lo.getMoney());
        return total;
    }

    /** Waits for the screen, then a moment for the canvas to take keys for it. */
    private static Object show(Class screen) throws Exception {
        Object shown = waitForScreen(screen);
        // A 300 ms pause after the screen appears.
        Thread.sleep(300);
        return shown;
    }
}
