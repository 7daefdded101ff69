package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;

/**
 * The start as the host runs it: the MIDlet started, keys sent to its canvas, the screen read
 * back. The emulator's default device is portrait, so the canvas turns the digit keys: 5 is fire,
 * 2 is left; -7 is the right soft key.
 */
@RunWith(EmulatorSupport.class)
public class StartTest {
    private static final int FIRE = '5';
    private static final int LEFT = '2';
    private static final int SOFT_RIGHT = -7;
    private static final int SOFT_LEFT = -6;

    @Test
    public void firstStartRunsToTheFirstRunGarageAndALaterStartToTheHub() throws Exception {
        EmulatorSupport.reset();
        GameCanvas canvas = start();
        waitForScreen(LogoScreen.class);

        // the purchase kit's front screen takes the display until a key leaves it
        waitFor(GameCanvas.class, canvas, "uiActive", Boolean.TRUE);
        assertEquals(9, GameCanvas.getItems().length);
        canvas.keyPressed(FIRE);

        // the splash asks about sound once loading is done; the soft key answers it
        answerSoundPrompt(canvas);
        waitForScreen(GarageScreen.class);
        TutorialState tutorial = (TutorialState) GameApp.mainScreen.get(TutorialState.class);
        assertEquals(0, tutorial.getStage());

        // as the tutorial race's finish does; then the quit dialog ends the MIDlet
        tutorial.setStage(1);
        canvas.keyPressed(SOFT_RIGHT);
        canvas.keyPressed(LEFT);
        canvas.keyPressed(SOFT_LEFT);
        waitFor(GameCanvas.class, canvas, "running", Boolean.FALSE);

        // a later start keeps the record stores and opens the hub
        SplashScreen.splashDone = false;
        canvas = start();
        waitFor(GameCanvas.class, canvas, "uiActive", Boolean.TRUE);
        canvas.keyPressed(FIRE);
        answerSoundPrompt(canvas);
        waitForScreen(GarageScreen2.class);
    }

    private static void answerSoundPrompt(GameCanvas canvas) throws Exception {
        Object splash = waitForScreen(SplashScreen.class);
        for (int i = 0; i < 300 && field(SplashScreen.class, splash, "nextScreen") == null; ++i) {
            Thread.sleep(50);
        }
        canvas.keyPressed(SOFT_RIGHT);
    }

    private static GameCanvas start() throws Exception {
        DragRacing4x4 midlet = new DragRacing4x4();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return (GameCanvas) field(GameCanvas.class, null, "instance");
    }

    private static Object field(Class type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void waitFor(Class type, Object owner, String name, Object value) throws Exception {
        for (int i = 0; i < 300 && !value.equals(field(type, owner, name)); ++i) {
            Thread.sleep(50);
        }
        assertEquals(name, value, field(type, owner, name));
    }

    /** Waits up to 15 s for the canvas to show a screen of the class, and returns that screen. */
    private static Object waitForScreen(Class screen) throws Exception {
        Object current = null;
        for (int i = 0; i < 300; ++i) {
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
