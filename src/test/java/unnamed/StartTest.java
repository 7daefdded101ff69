package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.EmulatorSupport.field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;

/**
 * The start as the host runs it: the MIDlet started, keys sent to its canvas, the screen read
 * back. The emulator's default device is portrait, so the canvas turns the digit keys: 5 is fire,
 * 2 left, 8 right, 6 up; -6 and -7 are the soft keys.
 */
@RunWith(EmulatorSupport.class)
public class StartTest {
    private static final int FIRE = '5';
    private static final int LEFT = '2';
    private static final int RIGHT = '8';
    private static final int UP = '6';
    private static final int SOFT_RIGHT = -7;
    private static final int SOFT_LEFT = -6;

    @Test
    public void firstStartOpensTheFirstRunGarageAndLaterStartsTheHub() throws Exception {
        EmulatorSupport.reset();
        GameCanvas canvas = start();
        waitForScreen(LogoScreen.class);

        // the purchase kit's front screen takes the display until a key leaves it
        waitFor(GameCanvas.class, canvas, "uiActive", Boolean.TRUE);
        canvas.keyPressed(FIRE);
        answerSoundPrompt(canvas);
        waitForScreen(GarageScreen.class);
        TutorialState tutorial = (TutorialState) GameApp.mainScreen.get(TutorialState.class);
        assertEquals(0, tutorial.getStage());

        // as the tutorial race's finish and a purchase at the dealer do; then quit
        tutorial.setStage(1);
        lo account = (lo) GameApp.mainScreen.get(lo.class);
        account.addNewTruck(((hb) GameApp.mainScreen.get(hb.class)).getTruck(17));
        quit(canvas);

        // a later start keeps the record stores and opens the hub with its hint pages
        canvas = restart();
        waitForScreen(GarageScreen2.class);
        for (int i = 0; i < 3; ++i) {
            canvas.keyPressed(FIRE);
        }
        tutorial = (TutorialState) GameApp.mainScreen.get(TutorialState.class);
        waitFor(TutorialState.class, tutorial, "stage", new Integer(3));

        // rename the active truck through the text dialog
        account = (lo) GameApp.mainScreen.get(lo.class);
        Driver first = account.getActiveTruck();
        for (int i = 0; i < 4; ++i) {
            canvas.keyPressed(RIGHT);
        }
        canvas.keyPressed(FIRE);
        DragRacing4x4 midlet = DragRacing4x4.instance;
        for (int i = 0; i < 100 && field(DragRacing4x4.class, midlet, "dialog") == null; ++i) {
            Thread.sleep(50);
        }
        TextBox dialog = (TextBox) field(DragRacing4x4.class, midlet, "dialog");
        dialog.setString("Bigfoot");
        midlet.commandAction((Command) field(DragRacing4x4.class, midlet, "okCommand"), dialog);
        assertEquals("Bigfoot", first.getLabel());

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
        assertEquals(GarageScreen2.class, field(GameCanvas.class, null, "currentScreen").getClass());
        quit(canvas);

        // the name and the choice outlast the restart
        canvas = restart();
        waitForScreen(GarageScreen2.class);
        account = (lo) GameApp.mainScreen.get(lo.class);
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
        for (int i = 0; i < 40; ++i) {
            GameCanvas.changeScreen(i % 2 == 0 ? CreditsScreen.class : GarageScreen.class);
            for (int j = 0; j < 900 && field(GameCanvas.class, null, "currentScreen") == screen; ++j) {
                Thread.sleep(20);
            }
            screen = field(GameCanvas.class, null, "currentScreen");
            assertEquals(i % 2 == 0 ? CreditsScreen.class : GarageScreen.class, screen.getClass());
        }
        quit(canvas);
    }

    /** The quit dialog: the soft key opens it, left focuses yes, the other soft key confirms. */
    private static void quit(GameCanvas canvas) throws Exception {
        canvas.keyPressed(SOFT_RIGHT);
        canvas.keyPressed(LEFT);
        canvas.keyPressed(SOFT_LEFT);
        waitFor(GameCanvas.class, canvas, "running", Boolean.FALSE);
        // The host ends the MIDlet after its threads have stopped and then shows its launcher;
        // the next start waits for that, or the launcher would cover the new canvas.
        DragRacing4x4 midlet = DragRacing4x4.instance;
        for (int i = 0; i < 900 && MIDletBridge.getMIDletContext(midlet) != null; ++i) {
            Thread.sleep(50);
        }
        assertEquals(null, MIDletBridge.getMIDletContext(midlet));
    }

    private static GameCanvas restart() throws Exception {
        SplashScreen.splashDone = false;
        GameCanvas canvas = start();
        waitFor(GameCanvas.class, canvas, "uiActive", Boolean.TRUE);
        canvas.keyPressed(FIRE);
        answerSoundPrompt(canvas);
        return canvas;
    }

    private static void answerSoundPrompt(GameCanvas canvas) throws Exception {
        Object splash = waitForScreen(SplashScreen.class);
        for (int i = 0; i < 900 && field(SplashScreen.class, splash, "nextScreen") == null; ++i) {
            Thread.sleep(50);
        }
        canvas.keyPressed(SOFT_RIGHT);
    }

    /** As the host starts a MIDlet: in a context of its own, then startApp. */
    private static GameCanvas start() throws Exception {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        DragRacing4x4 midlet = new DragRacing4x4();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return (GameCanvas) field(GameCanvas.class, null, "instance");
    }

    private static void waitFor(Class type, Object owner, String name, Object value) throws Exception {
        for (int i = 0; i < 900 && !value.equals(field(type, owner, name)); ++i) {
            Thread.sleep(50);
        }
        assertEquals(name, value, field(type, owner, name));
    }

    /** Waits up to 45 s for the canvas to show a screen of the class, and returns that screen. */
    private static Object waitForScreen(Class screen) throws Exception {
        Object current = null;
        for (int i = 0; i < 900; ++i) {
            current = field(GameCanvas.class, null, "currentScreen");
            if (current != null && current.getClass() == screen) {
                return current;
            }
            Thread.sleep(50);
        }
        assertEquals(screen, current == null ? null : current.getClass());
        return current;
    }
}
