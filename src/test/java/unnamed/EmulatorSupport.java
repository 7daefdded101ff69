/*
 * A JUnit 4 runner that starts a headless MicroEmulator once per JVM, loads the game's and the
 * tests' classes through a MIDlet class loader, and runs every test method on the copy loaded
 * there. Annotated methods are found on the class JUnit was given and matched by name and
 * parameter types to the loaded copy, which also creates the test instances. Static helpers start
 * the game's services, run races by stepping the trucks directly, send keys to a started MIDlet's
 * canvas, and poll private fields by reflection until they hold a value or time runs out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.internal.runners.statements.RunAfters;
import org.junit.internal.runners.statements.RunBefores;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.log.Logger;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.EmulatorContext;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;

/**
 * Runs a test class the way the phone runs the game: MicroEmulator with no window and an
 * in-memory record store, and the game's and the test's classes loaded through the emulator's
 * MIDlet class loader, so that resources come from the jar's root as on the phone. Use it as
 * {@code @RunWith(EmulatorSupport.class)}; {@link #reset()} empties the record stores. With no
 * canvas, GameCanvas.changeScreen(Class) goes through once in a test class: a second call waits
 * for a frame that never comes. The MIDlet itself is started as the host starts it by
 * {@link #startMidlet()}, and its canvas then takes the keys a player presses.
 */
public final class EmulatorSupport extends BlockJUnit4ClassRunner {
    /**
     * Shared by every runner in the JVM. The first call to load creates it and it is never
     * replaced, so all test classes share one emulator and one class loader.
     */
    private static MIDletClassLoader loader;
    /**
     * The test class as defined by loader; test instances and the methods invoked come from it,
     * not from the Class object JUnit passed in.
     */
    private final Class emulated;

    public EmulatorSupport(Class testClass) throws Exception {
        super(testClass);
        emulated = load(testClass);
    }

    /**
     * Synchronized so that two runners built at the same time cannot both start the emulator and
     * create two loaders.
     */
    private static synchronized Class load(Class testClass) throws Exception {
        if (loader == null) {
            // Set before start so that the AWT-based J2SE device parts can run without a display.
            System.setProperty("java.awt.headless", "true");
            start();
            loader = new MIDletClassLoader(EmulatorSupport.class.getClassLoader()) {
                // Only the game's and the tests' own classes are the MIDlet's; the emulator,
                // JUnit and the rest come from the test's class path, unchanged. The JVM's own
                // reflection accessors are looked up through the MIDlet's loader, as on the host.
                protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    // Every other name goes to the parent, so JUnit's Assert, the runner and the
                    // emulator are the same classes on both sides of the loader.
                    if (name.startsWith("unnamed.") || name.startsWith("com.telrilin.") || name.startsWith("jdk.internal.reflect.")) {
                        return super.loadClass(name, resolve);
                    }
                    return getParent().loadClass(name);
                }
            };
            // Only class-path entries whose names end in classes or test-classes are added to the
            // loader; jar entries stay with the parent loader.
            StringTokenizer path = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
            while (path.hasMoreTokens()) {
                String entry = path.nextToken();
                if (entry.endsWith("classes") || entry.endsWith("test-classes")) {
                    loader.addURL(new File(entry).toURI().toURL());
                }
            }
            // Points the emulator's resource lookups at this loader, so resources are found in the
            // directories added above.
            MIDletResourceLoader.classLoader = loader;
            // The game's MIDlet, made but not started, is the phone's current MIDlet: images are
            // found through its class, and the game reaches the phone through its instance.
            MIDletBridge.setCurrentMIDlet((MIDlet) loader.loadClass("com.telrilin.dragracing.DragRacing4x4").newInstance());
        }
        // Every call, the first one included, returns the class defined by the shared loader,
        // which is a different Class object from testClass.
        return loader.loadClass(testClass.getName());
    }

    /**
     * The emulator rewrites the classes it loads and drops their annotations on the way, so JUnit
     * reads the annotations from the test class as compiled and runs the same methods of the
     * rewritten twin.
     */
    private List twins(List methods) throws Exception {
        List result = new ArrayList();
        for (int i = 0; i < methods.size(); ++i) {
            result.add(twin((FrameworkMethod) methods.get(i)));
        }
        return result;
    }

    private FrameworkMethod twin(FrameworkMethod method) throws Exception {
        // getDeclaredMethod finds only methods declared on the emulated class itself, so a test
        // method must be declared in the test class, not inherited.
        Method twin = emulated.getDeclaredMethod(method.getName(), method.getMethod().getParameterTypes());
        // Lets the twin be invoked even when it is not public.
        twin.setAccessible(true);
        return new FrameworkMethod(twin);
    }

    protected Object createTest() throws Exception {
        // Uses the no-argument constructor of the emulated class, so the fields of each test
        // instance hold objects of the emulated classes.
        return emulated.newInstance();
    }

    protected Statement methodInvoker(FrameworkMethod method, Object test) {
        try {
            // Only the invocation is redirected to the twin; JUnit's other statement wrappers
            // still receive the original method.
            return super.methodInvoker(twin(method), test);
        } catch (Exception e) {
            // The overridden signature declares no checked exceptions, so reflection failures are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    protected Statement withBefores(FrameworkMethod method, Object target, Statement statement) {
        try {
            List befores = twins(getTestClass().getAnnotatedMethods(Before.class));
            // With no @Before methods, the statement is returned as it is.
            return befores.isEmpty() ? statement : new RunBefores(statement, befores, target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected Statement withAfters(FrameworkMethod method, Object target, Statement statement) {
        try {
            List afters = twins(getTestClass().getAnnotatedMethods(After.class));
            return afters.isEmpty() ? statement : new RunAfters(statement, afters, target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected Statement withBeforeClasses(Statement statement) {
        try {
            List befores = twins(getTestClass().getAnnotatedMethods(BeforeClass.class));
            // Class-level methods are static, so RunBefores is given a null target.
            return befores.isEmpty() ? statement : new RunBefores(statement, befores, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected Statement withAfterClasses(Statement statement) {
        try {
            List afters = twins(getTestClass().getAnnotatedMethods(AfterClass.class));
            return afters.isEmpty() ? statement : new RunAfters(statement, afters, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void start() {
        // Gives the emulator a display component with no window, the J2SE input, display and font
        // parts, and resource lookups through loader.
        final EmulatorContext context = new EmulatorContext() {
            private final NoUiDisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public org.microemu.DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // Strips a leading slash because ClassLoader resource names are relative to the
                // root. loader is read at call time, so it must be set before any resource is
                // requested, even though start runs before it is assigned.
                return loader.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        Logger.setLocationEnabled(false);
        Common common = new Common(context);
        List params = new ArrayList();
        // With --rms memory the record stores live only in memory, so nothing persists between JVM
        // runs and reset only has to delete stores.
        params.add("--rms");
        params.add("memory");
        // The device comes from the default device.xml resource on the class path.
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /**
     * The game's services as GameCanvas builds them, on a phone the game was never started on.
     */
    public static GameInitializer startGame() throws Exception {
        reset();
        GameInitializer game = new GameInitializer(null);
        game.start();
        return game;
    }

    /**
     * Runs the race dy was asked to start as the loading and race screens do: waits for the
     * opponent, then dh starts both trucks, the player launches in the window and, with shift,
     * shifts in the perfect zone (or once late), both trucks take 4 ms steps to the line, and dy
     * reports the finish. The game loop then runs until the finish and its reward are out: the
     * given one, or with none the running MIDlet's own.
     */
    public static void race(GameInitializer game, boolean shift) throws Exception {
        // Polls every 50 ms, at most 300 times (15 s), for GameState.switchPending, then clears it
        // so that the next race has to wait for the flag to be raised again.
        for (int i = 0; i < 300 && !GameState.switchPending; i++) {
            Thread.sleep(50);
        }
        assertTrue("the race is ready", GameState.switchPending);
        GameState.switchPending = false;
        dy race = (dy) GameApp.registry.get(dy.class);
        dh logic = (dh) GameApp.registry.get(dh.class);
        Driver player = race.getTruck();
        Driver opponent = race.getOpponent();
        int distance = race.getDistance();
        logic.start(player, opponent);
        // Steps the player 4 ms at a time, at most 1000 steps (4 s of race time), until getPhase
        // returns 1; only after that does it raise the race start.
        for (int i = 0; i < 1000 && player.getPhase() != 1; i++) {
            player.moveForward(4);
        }
        logic.raiseRaceStarted(player);
        // Race time is capped at 120000 ms, so even a truck that never reaches distance ends the
        // loop after 30000 steps.
        for (int t = 0; t < 120000 && player.getPosition() < distance; t += 4) {
            // With shift, a gear-up is requested on every step where the zone reads 4 or 6.
            if (shift && (player.getZone() == 4 || player.getZone() == 6)) {
                logic.onGearUp(2, player);
            }
            player.advance(4, distance);
            // A race may have no opponent. When one exists, its state is pushed before each of its
            // steps.
            if (opponent != null) {
                logic.pushState(opponent);
                opponent.advance(4, distance);
            }
        }
        logic.clearSaved();
        // Heard after every service: the finish on dy's thread, the reward on the game loop.
        final Vector heard = new Vector();
        ResultListener2 ear = new ResultListener2() {
            public void onResult(Property event) {
                heard.addElement(event);
            }
        };
        // dy and the reward calculator report to the same listener, and the wait below needs
        // exactly two events: the finish and its reward.
        race.addListener(ear);
        ((RaceRewardCalculator) GameApp.registry.get(RaceRewardCalculator.class)).addListener(ear);
        race.finish();
        // Sleeps 10 ms per round for up to 5 s. When a game is given, each round also advances its
        // loop by 16 ms so the reward can be produced; with null, the running MIDlet's own loop
        // has to do that.
        for (long end = System.currentTimeMillis() + 5000; heard.size() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            if (game != null) {
                game.update(16);
            }
        }
        assertEquals("the finish and its reward", 2, heard.size());
    }

    /**
     * A career level's race, started as CareerLevelsScreen starts it, then run as above.
     */
    public static void race(GameInitializer game, StreamRecord level, boolean shift) throws Exception {
        dy race = (dy) GameApp.registry.get(dy.class);
        race.setState(level.getLocationId(), level.getId(), true);
        race.start(ShortValues.CAREER, level.getDistance(), null);
        // dy now has a pending race, so the shared race runner's wait for the switch flag can
        // succeed.
        race(game, shift);
    }

    /** A private field of the game's, read as a test needs it. */
    public static Object field(Class type, Object owner, String name) throws Exception {
        // getDeclaredField needs the declaring class, so type must be the class that declares
        // name, not a subclass. Pass null as owner for a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Deletes every record store, as on a phone the game was never started on.
     */
    public static void reset() throws Exception {
        String[] names = MIDletBridge.getRecordStoreManager().listRecordStores();
        // listRecordStores may return null when no store exists, and the loop's guard handles that
        // case.
        for (int i = 0; names != null && i < names.length; ++i) {
            MIDletBridge.getRecordStoreManager().deleteRecordStore(names[i]);
        }
    }

    // The MIDlet as the host runs it.

    /**
     * The keys as the host sends them. The emulator's default device is portrait, so the canvas
     * turns the digit keys: 5 is fire, 2 left, 8 right, 6 up; -6 and -7 are the soft keys.
     */
    public static final int FIRE = '5';
    public static final int LEFT = '2';
    public static final int RIGHT = '8';
    public static final int UP = '6';
    public static final int SOFT_LEFT = -6;
    public static final int SOFT_RIGHT = -7;

    /** As the host starts a MIDlet: in a context of its own, then startApp. */
    public static GameCanvas startMidlet() throws Exception {
        // Each start gets a fresh MIDletContext on this thread, so later lookups of the MIDlet's
        // context refer to this instance.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        DragRacing4x4 midlet = new DragRacing4x4();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        // The canvas is read from GameCanvas's static instance field right after startApp returns.
        return (GameCanvas) field(GameCanvas.class, null, "instance");
    }

    /** A start as a player makes it: past the purchase kit's front screen and the sound prompt. */
    public static GameCanvas restart() throws Exception {
        // The flag is static and would otherwise keep its value from an earlier start in the same
        // JVM.
        SplashScreen.splashDone = false;
        GameCanvas canvas = startMidlet();
        // Keys are sent only after uiActive is true; a key sent earlier would reach a canvas that
        // is not ready for it.
        waitFor(GameCanvas.class, canvas, "uiActive", Boolean.TRUE);
        canvas.keyPressed(FIRE);
        answerSoundPrompt(canvas);
        return canvas;
    }

    public static void answerSoundPrompt(GameCanvas canvas) throws Exception {
        Object splash = waitForScreen(SplashScreen.class);
        // Waits up to 45 s (900 × 50 ms) for the splash's settingsMenu to exist. No assertion
        // follows, so the soft key is still sent if the menu never appears.
        for (int i = 0; i < 900 && field(SplashScreen.class, splash, "settingsMenu") == null; ++i) {
            Thread.sleep(50);
        }
        canvas.keyPressed(SOFT_RIGHT);
    }

    /** A garage's quit dialog: the soft key opens it, left focuses yes, the other soft key confirms. */
    public static void quit(GameCanvas canvas) throws Exception {
        canvas.keyPressed(SOFT_RIGHT);
        canvas.keyPressed(LEFT);
        canvas.keyPressed(SOFT_LEFT);
        waitForEnd(canvas);
    }

    /** Waits for the canvas's loop and then the host to end the MIDlet. */
    public static void waitForEnd(GameCanvas canvas) throws Exception {
        waitFor(GameCanvas.class, canvas, "running", Boolean.FALSE);
        // The host ends the MIDlet after its threads have stopped and then shows its launcher;
        // the next start waits for that, or the launcher would cover the new canvas.
        DragRacing4x4 midlet = DragRacing4x4.instance;
        // Polls up to 45 s for the emulator to drop the MIDlet's context before asserting that it
        // is gone.
        for (int i = 0; i < 900 && MIDletBridge.getMIDletContext(midlet) != null; ++i) {
            Thread.sleep(50);
        }
        assertEquals(null, MIDletBridge.getMIDletContext(midlet));
    }

    /** Waits up to 45 s for a private field of the game's to hold the value. */
    public static void waitFor(Class type, Object owner, String name, Object value) throws Exception {
        // value.equals is called on the expected value, so value must not be null. On a timeout
        // the assertion reports the field name and its last value.
        for (int i = 0; i < 900 && !value.equals(field(type, owner, name)); ++i) {
            Thread.sleep(50);
        }
        assertEquals(name, value, field(type, owner, name));
    }

    /** Waits up to 45 s for the canvas to show a screen of the class, and returns that screen. */
    public static Object waitForScreen(Class screen) throws Exception {
        Object current = null;
        for (int i = 0; i < 900; ++i) {
            current = field(GameCanvas.class, null, "currentScreen");
            // Compares the exact class, so a subclass of screen does not count as a match.
            if (current != null && current.getClass() == screen) {
                return current;
            }
            Thread.sleep(50);
        }
        // On a timeout, asserts against the class of whatever screen was showing last, so the
        // failure message shows it.
        assertEquals(screen, current == null ? null : current.getClass());
        return current;
    }
}
