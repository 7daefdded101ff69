/*
 * Runs a MIDP game. A background thread paces frames to about 60 per second, passes queued key and
 * pointer input to the current Screen, calls the GameInitializer update, then waits for paint to
 * finish before it starts the next frame. Work is started through scheduleState, which hands a
 * numbered state to a fresh thread running run(): state 1 is the loop itself, 3 builds the next
 * screen, 2 starts initialization and 4 shows the UiManager overlay. changeScreen builds each new
 * screen off the loop thread, and the loop installs it between frames, keeping a stack of screen
 * classes for going back. Images come from a reference-counted cache with plain, shadow and tinted
 * variants. On portrait devices everything is drawn to a 320x240 buffer that is rotated onto the
 * display, and input coordinates and keys are rotated to match.
 */
package com.telrilin.dragracing;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.CarSpec;
import unnamed.FormatBuilder;
import unnamed.GameApp;
import unnamed.GameInitializer;
import unnamed.LocalizedStrings;
import unnamed.Screen;
import unnamed.TextRenderer;
import unnamed.TruckSpec;
import unnamed.UiActionListener;
import unnamed.UiManager;
import unnamed.UiStateListener;
import unnamed.AchievementController;
import unnamed.AchievementStore;
import unnamed.hb;
import unnamed.SplashScreen;
import unnamed.lo;

/**
 * Single canvas that runs the game loop on its own thread and routes input and painting to the
 * current Screen. It also keeps a shared image cache and the toast messages. Static fields
 * assume only one instance exists; the constructor stores it in instance.
 */
public final class GameCanvas extends Canvas implements UiActionListener, UiStateListener, Runnable {
    /**
     * The one canvas, set in the constructor before the loop thread starts; static methods such as
     * scheduleState, showMessage and selectItem reach instance fields through it.
     */
    private static GameCanvas instance;
    /**
     * True when the display is wider than tall; then drawing goes straight to the screen and no
     * key or pointer rotation is applied.
     */
    private boolean landscape;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Exists only in portrait: a 320x240 buffer every screen draws into, later rotated onto the
     * display.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    /**
     * Queue of InputEvent objects appended by the input callbacks and drained in arrival order by
     * the loop thread; cleared on a screen switch and during a pause.
     */
    private Vector events;
    private long lastFrameTime;
    /**
     * Milliseconds the last frame took, about 16 or more after pacing; passed to Screen.paint and
     * GameInitializer.update.
     */
    private long frameDelta;
    private long accumulatedTime;
    private boolean running;
    private boolean paused;
    /**
     * Set by the loop before repaint and cleared at the end of paint, so the loop can wait until
     * the frame has been drawn.
     */
    private boolean repaintPending;
    /**
     * Command for the next thread started by scheduleState; 0 means the previous command has been
     * taken, and scheduleState waits for that before setting a new one.
     */
    private static int state;
    private GameInitializer gameLoop;
    private boolean needsReload;
    /**
     * messages and messageExpiries are parallel: entry i holds the wrapped lines of a toast and
     * its expiry time in milliseconds; both are guarded by locking messages.
     */
    private Vector messages;
    private Vector messageExpiries;
    /**
     * Collects expired (lines, expiry) pairs during paint so they can be removed after the loop
     * over messages finishes.
     */
    private Vector expiredMessages;
    /**
     * Screen built by changeScreen and initialized by the state 3 thread, then handed on to
     * pendingScreen.
     */
    private static Screen nextScreen;
    /**
     * Initialized screen waiting for the loop to install it between frames.
     */
    private Screen pendingScreen;
    private static Screen currentScreen;
    /**
     * History of screen classes, not instances; going back creates a fresh instance of the popped
     * class.
     */
    private static Stack screenStack = new Stack();
    /**
     * Set when RaceScreen2 or ResultScene is opened, so the next changeScreen releases it before
     * building its successor.
     */
    private static boolean releaseOnSwitch;
    /**
     * True from changeScreen until the loop installs the new screen; input taken from the queue
     * meanwhile is dropped.
     */
    private static boolean transitioning;
    /**
     * imageCache, imageCacheKeys and imageRefCounts are parallel vectors sharing one index per
     * cached image; keys are paths or keys derived from paths.
     */
    private static Vector imageCache = new Vector();
    private static Vector imageCacheKeys = new Vector();
    private static Vector imageRefCounts = new Vector();
    /**
     * Estimated cache size at 4 bytes per pixel.
     */
    private static int cacheBytes;
    private UiManager uiManager;
    /**
     * When true, painting and input go to uiManager instead of the current screen.
     */
    private boolean uiActive;
    /**
     * Item passed to selectItem, read later by applyReward.
     */
    private CarSpec selectedItem;
    /**
     * Class objects resolved by loadClass the first time they are compared, then reused.
     */
    private static Class splashScreenClass;
    private static Class logoScreenClass;
    private static Class gameStateClass;
    private static Class raceResultScreenClass;
    private static Class garageScreen2Class;
    private static Class achievementStoreClass;
    private static Class achievementControllerClass;
    private static Class raceScreen2Class;
    private static Class resultSceneClass;
    private static Class loScreenClass;
    private static Class hbScreenClass;

    public GameCanvas() {
        events = new Vector();
        lastFrameTime = 0L;
        accumulatedTime = 0L;
        running = true;
        paused = false;
        repaintPending = false;
        needsReload = true;
        messages = new Vector();
        messageExpiries = new Vector();
        expiredMessages = new Vector();
        pendingScreen = null;
        instance = this;
        // Full-screen mode is set before reading the size so the dimensions are those of the full
        // screen.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // A 240x320 display gives false here, so a 320x240 buffer is made and later rotated.
        this.landscape = screenWidth > screenHeight;
        if (!landscape) {
            offscreenImage = Image.createImage(320, 240);
            offscreenGraphics = offscreenImage.getGraphics();
        }
        // Must come after instance is set, since the new thread runs instance; state 1 opens
        // LogoScreen and runs the game loop.
        scheduleState(1);
    }

    // ── Rendering ─────────────────────────────────────────

    public final void paint(Graphics gfx) {
        // While the UiManager overlay is active it paints everything, and the game frame, toasts
        // and buffer copy are skipped.
        if (uiActive) {
            if (uiManager != null) {
                uiManager.paint(gfx);
            }
        } else {
            gfx.setClip(0, 0, screenWidth, screenHeight);

            // Landscape devices draw directly; portrait uses offscreen buffer
            Graphics target = landscape ? gfx : offscreenGraphics;


            // With no screen yet, the logical area is cleared to black.
            if (currentScreen != null) {
                currentScreen.paint(target, frameDelta);
            } else {
                target.setColor(0);
                target.fillRect(0, 0, 320, 240);
            }

            // Render toast messages
            synchronized (messages) {
                // Every toast is drawn at the bottom, so several at once overlap with the latest
                // on top.
                if (!messages.isEmpty()) {
                    int i;
                    for (i = 0; i < messages.size(); ++i) {
                        Vector msgLines = (Vector) messages.elementAt(i);
                        // The box grows upward by 13 pixels per line plus 4 of padding; two lines
                        // give boxTop 210 and a 30-pixel box.
                        int boxTop = 240 - 13 * msgLines.size() - 4;
                        UiTiles.drawTiledRect(target, 1, 0, boxTop, 320, 240 - boxTop);

                        TextRenderer.setColor(-1);
                        for (int line = 0; line < msgLines.size(); ++line) {
                            // Anchor 17 is TOP|HCENTER, so each line is centered at x 160, the
                            // middle of the 320-wide area.
                            TextRenderer.drawText(target,
                                    (String) msgLines.elementAt(line), 160,
                                    boxTop + 2 + line * 13, 17);
                        }

                        // Expiry is checked only while painting, so a toast lasts until the first
                        // frame after its time.
                        Long expiry = (Long) messageExpiries.elementAt(i);
                        if (System.currentTimeMillis() > expiry.longValue()) {
                            expiredMessages.addElement(msgLines);
                            expiredMessages.addElement(expiry);
                        }
                    }

                    // Removal waits until drawing is done so index i stays aligned between
                    // messages and messageExpiries; pairs are removed by value from both vectors.
                    if (!expiredMessages.isEmpty()) {
                        for (i = 0; i < expiredMessages.size(); i += 2) {
                            messages.removeElement(expiredMessages.elementAt(i));
                            messageExpiries.removeElement(expiredMessages.elementAt(i + 1));
                        }
                        expiredMessages.removeAllElements();
                    }
                }
            }

            // Portrait mode: rotate offscreen buffer 90° CW onto physical display
            if (!landscape) {
                // Transform 5 is Sprite.TRANS_ROT90 and anchor 20 is TOP|LEFT, so the 320x240
                // buffer lands as 240x320 at the display origin.
                gfx.drawRegion(offscreenImage, 0, 0, 320, 240, 5, 0, 0, 20);
            }

            // Runs after every game-frame paint.
            System.gc();
        }
        // Cleared in both modes, which releases the loop's wait after repaint.
        repaintPending = false;
    }

    // ── Input Handling ────────────────────────────────────

    private int mapGameAction(int key) {
        // getGameAction throws IllegalArgumentException for a key code that is not valid, leaving
        // action 0.
        int action = 0;
        try {
            action = super.getGameAction(key);
        } catch (IllegalArgumentException ex) {
            // ignore
        }
        // Portrait mode: rotate D-pad directions to match physical layout
        if (!landscape && action != 0) {
            // Each direction turns a quarter so it matches the rotated picture; FIRE and other
            // actions pass through unchanged.
            switch (action) {
                case 1: action = 2; break; // UP -> LEFT
                case 5: action = 1; break; // RIGHT -> UP
                case 6: action = 5; break; // DOWN -> RIGHT
                case 2: action = 6; break; // LEFT -> DOWN
            }
        }
        return action;
    }

    public final void keyPressed(int k) {
        // In UI mode the key becomes a UiManager code; otherwise it is queued as action 3 for the
        // loop.
        if (uiActive) {
            uiManager.keyPressed(keyToCode(k));
        } else {
            // In portrait the 9 key (code 57) is queued as key -8.
            if (!landscape && k == 57) {
                k = -8;
            }
            // translateKey runs on the input thread, so the queued key is already rotated.
            events.addElement(new InputEvent(this, 3, translateKey(k)));
        }
    }

    public final void keyReleased(int k) {
        if (uiActive) {
            keyToCode(k);
        } else {
            if (!landscape && k == 57) {
                k = -8;
            }
            // Queued as action 4 and dispatched to onKeyReleased.
            events.addElement(new InputEvent(this, 4, translateKey(k)));
        }
    }

    protected final void pointerPressed(int px, int py) {
        if (uiActive) {
            uiManager.pointerPressed(px, py);
        } else {
            // Coordinates are turned into the 320x240 logical frame: x becomes the old y and y
            // becomes screenWidth minus the old x; with width 240, a touch at (40, 300) becomes
            // (300, 200).
            if (!landscape) {
                int swap = py;
                py = screenWidth - px;
                px = swap;
            }
            // Action 1 is dispatched to onPointerDragged, the same as a drag.
            events.addElement(new InputEvent(this, 1, px, py));
        }
    }

    protected final void pointerReleased(int px, int py) {
        if (uiActive) {
            uiManager.pointerReleased(px, py);
        } else {
            if (!landscape) {
                int swap = py;
                py = screenWidth - px;
                px = swap;
            }
            // Action 2 is dispatched to onPointerReleased.
            events.addElement(new InputEvent(this, 2, px, py));
        }
    }

    protected final void pointerDragged(int px, int py) {
        if (uiActive) {
            uiManager.pointerDragged(px, py);
        } else {
            if (!landscape) {
                int swap = py;
                py = screenWidth - px;
                px = swap;
            }
            // Same action 1 as a press.
            events.addElement(new InputEvent(this, 1, px, py));
        }
    }

    private int translateKey(int key) {
        // Portrait mode: rotate digit keys to match screen layout
        boolean isDigit = key >= 48 && key <= 57;
        boolean isFire = key == -8;
        boolean isLeftSoft = key == -6;
        boolean isRightSoft = key == -7;
        // Only in portrait: digits 2, 3, 4, 5, 6 and 8 map straight to game action values (LEFT 2,
        // DOWN 6, FIRE 8, UP 1, RIGHT 5) or to the -6 soft key; pressing 4 yields 6, DOWN.
        if ((isDigit || isFire || isLeftSoft || isRightSoft) && !landscape) {
            switch (key) {
                case 50: return 2;  // 2 -> LEFT
                case 51: return -6; // 3 -> LEFT_SOFT
                case 52: return 6;  // 4 -> DOWN
                case 53: return 8;  // 5 -> FIRE
                case 54: return 1;  // 6 -> UP
                case 56: return 5;  // 8 -> RIGHT
            }
        }
        // Other keys go through mapGameAction, which rotates directions again in portrait; a key
        // with no game action comes back as its raw code, so screens receive either a game action
        // value or a key code.
        int action = 0;
        try {
            action = mapGameAction(key);
        } catch (IllegalArgumentException ex) {
            // ignore
        }
        return action != 0 ? action : key;
    }

    // ── State Machine ─────────────────────────────────────

    public static void scheduleState(int newState) {
        try {
            // Busy-waits until the previous command's thread has reset state to 0, so commands are
            // taken one at a time in call order.
            while (state != 0) {
                Thread.sleep(5L);
            }
            state = newState;
            // Each command gets its own thread; state 1 does not return while running, so later
            // commands run beside the loop.
            new Thread(instance).start();
            Thread.yield();
            // The yield and short sleep give the new thread a chance to read state before the
            // caller continues.
            Thread.sleep(10L);
        } catch (Exception ex) {
            // ignore
        }
    }

    public final void run() {
        // Any Throwable ends the command silently; for state 1 that stops the game loop.
        try {
            // state is read once; each case resets it to 0 so the next scheduleState can proceed.
            switch (state) {
                case 1:
                    state = 0;
                    // Open the first screen
                    Class cls = (logoScreenClass != null) ? logoScreenClass
                            : (logoScreenClass = loadClass("unnamed.LogoScreen"));
                    // changeScreen schedules state 3 from this thread; the loop below installs the
                    // result once pendingScreen is set.
                    changeScreen(cls);

                    // Game loop
                    lastFrameTime = System.currentTimeMillis();
                    while (running) {
                        // A failure anywhere in a frame skips the rest of that frame, but the loop
                        // keeps running.
                        try {
                            frameDelta = System.currentTimeMillis() - lastFrameTime;
                            // Frames last at least about 16.7 ms: after 10 ms of work the thread
                            // sleeps 6 ms (the cast truncates) and the delta is measured again.
                            if (frameDelta < 16.666666F) {
                                Thread.sleep((long) (16.666666F - frameDelta));
                                frameDelta = System.currentTimeMillis() - lastFrameTime;
                            }

                            accumulatedTime += frameDelta;

                            // Pause loop
                            while (paused) {
                                // While paused, input is thrown away so keys pressed in the
                                // background are not replayed.
                                Thread.sleep(100L);
                                events.removeAllElements();
                            }

                            // Set after the pause so the paused time is not counted in the next
                            // frame's delta.
                            lastFrameTime = System.currentTimeMillis();

                            // shutdown may clear running during the pause; continue returns to the
                            // while test and ends the loop.
                            if (!running) continue;

                            // Screen transition
                            if (pendingScreen != null) {
                                Class pending = pendingScreen.getClass();

                                // Reset the navigation stack when GarageScreen2 is shown
                                if (pending == ((garageScreen2Class != null) ? garageScreen2Class
                                        : (garageScreen2Class = loadClass("unnamed.GarageScreen2")))) {
                                    // Cleared before the push below, so GarageScreen2 becomes the
                                    // bottom of the history.
                                    screenStack.removeAllElements();
                                }

                                // Push to navigation stack if screen supports it
                                if (pendingScreen.isPopup()) {
                                    // changeScreen(null) relies on this entry to go back.
                                    screenStack.push(pendingScreen.getClass());
                                }

                                // Destroy old screen
                                if (currentScreen != null) {
                                    // If changeScreen already released the old screen for
                                    // releaseOnSwitch, it set currentScreen to null, so no screen
                                    // is released twice.
                                    currentScreen.release();
                                }

                                currentScreen = pendingScreen;
                                pendingScreen = null;

                                // Input queued for the old screen is dropped, then transitioning
                                // is cleared so new input reaches the new screen.
                                events.removeAllElements();
                                System.gc();
                                transitioning = false;
                            }

                            // Process input events
                            if (!events.isEmpty()) {
                                // Taken from the head, so events reach the screen in the order
                                // they came.
                                while (!events.isEmpty()) {
                                    InputEvent evt = (InputEvent) events.elementAt(0);
                                    events.removeElementAt(0);

                                    // Events are still taken from the queue during a switch, so
                                    // they are discarded rather than delayed.
                                    if (currentScreen != null && !transitioning) {
                                        // Codes come from the input callbacks: 1 press or drag, 2
                                        // release, 3 key press, 4 key release.
                                        switch (evt.action) {
                                            case 1:
                                                currentScreen.onPointerDragged(evt.x, evt.y);
                                                break;
                                            case 2:
                                                currentScreen.onPointerReleased(evt.x, evt.y);
                                                break;
                                            case 3:
                                                currentScreen.onKeyPressed(evt.key);
                                                break;
                                            case 4:
                                                currentScreen.onKeyReleased(evt.key);
                                                break;
                                        }
                                    }
                                }
                            }

                            // Update game loop
                            if (gameLoop != null) {
                                // Null until state 2 has run.
                                gameLoop.update(frameDelta);
                            }

                            // Request repaint and wait
                            if (running) {
                                // Waiting on repaintPending keeps the loop from starting a new
                                // frame before the last one has been drawn.
                                repaintPending = true;
                                repaint();
                                serviceRepaints();
                                while (repaintPending) {
                                    try {
                                        Thread.sleep(5L);
                                    } catch (Exception ex) {
                                        // ignore
                                    }
                                }
                            }

                            // Runs after every frame while settings exist, flushing the achievement
                            // store and controller if they are registered.
                            if (GameApp.settings != null) {
                                GameApp.settings.save();

                                Class storeType = achievementStoreClass != null ? achievementStoreClass
                                        : (achievementStoreClass = loadClass("unnamed.AchievementStore"));
                                AchievementStore store = (AchievementStore) GameApp.registry.get(storeType);
                                if (store != null) {
                                    store.release();
                                }

                                Class controllerType = achievementControllerClass != null ? achievementControllerClass
                                        : (achievementControllerClass = loadClass("unnamed.AchievementController"));
                                AchievementController ctrl = (AchievementController) GameApp.registry.get(controllerType);
                                if (ctrl != null) {
                                    ctrl.flushSave();
                                }
                            }
                        } catch (Exception ex) {
                            // ignore frame errors
                        }
                    }
                    break;

                case 2: {
                    // Start game initialization
                    state = 0;
                    // The initializer becomes gameLoop, so the loop calls its update every frame
                    // from now on.
                    GameInitializer init = new GameInitializer(null);
                    init.start();
                    gameLoop = init;
                    SplashScreen.splashDone = true;
                    break;
                }

                case 3: {
                    // Init next screen
                    nextScreen.init();
                    pendingScreen = nextScreen;
                    nextScreen = null;
                    // Reset only after init and hand-off, so a scheduleState call waiting
                    // meanwhile cannot start before this screen is ready.
                    state = 0;

                    Class next = pendingScreen.getClass();
                    boolean directTransition = next == (logoScreenClass != null ? logoScreenClass
                                    : (logoScreenClass = loadClass("unnamed.LogoScreen")))
                            || next == (splashScreenClass != null ? splashScreenClass
                                    : (splashScreenClass = loadClass("unnamed.SplashScreen")))
                            || next == (gameStateClass != null ? gameStateClass
                                    : (gameStateClass = loadClass("unnamed.GameState")))
                            || next == (raceResultScreenClass != null ? raceResultScreenClass
                                    : (raceResultScreenClass = loadClass("unnamed.RaceResultScreen")));
                    // Only LogoScreen, SplashScreen, GameState and RaceResultScreen leave
                    // needsReload false.
                    needsReload = !directTransition;
                    break;
                }

                case 4: {
                    // Initialize UI manager
                    try {
                        int[] colorPresets = {1, 2, 4, 6, 3, 17, 13};
                        int localeIdx = LocalizedStrings.getLocaleIndex();
                        // colorPresets is indexed by locale, so a locale index outside 0 to 6
                        // throws, is caught below and leaves uiActive false.
                        int colorIdx = colorPresets[localeIdx];
                        uiManager = UiManager.create(DragRacing4x4.instance, colorIdx);
                        // This canvas receives the enterUi and exitUi calls and the action
                        // callbacks.
                        uiManager.setStateListener((UiStateListener) this);
                        uiManager.setActionListener((UiActionListener) this);
                        uiManager.show();
                    } catch (Exception ex) {
                        uiActive = false;
                    }
                    // Blocks this thread until exitUi clears uiActive; meanwhile the loop keeps
                    // running and paint defers to uiManager.
                    while (uiActive) {
                        try {
                            Thread.sleep(50L);
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                    // Reset only after the overlay closes, so other scheduleState calls wait for
                    // it.
                    state = 0;
                    Class transition = splashScreenClass != null ? splashScreenClass
                            : (splashScreenClass = loadClass("unnamed.SplashScreen"));
                    changeScreen(transition);
                    // Runs on this thread after SplashScreen is scheduled, so state 2 waits for
                    // state 3 to finish.
                    scheduleState(2);
                    break;
                }
            }
        } catch (Throwable t) {
            // ignore fatal errors in game thread
        }
    }

    // ── Lifecycle ─────────────────────────────────────────

    public static void shutdown() {
        // The loop sees running false at its next check and exits.
        instance.running = false;
        // Cached images are dropped without releaseImage calls, then the MIDlet is told it is
        // destroyed.
        imageCache.removeAllElements();
        imageCacheKeys.removeAllElements();
        imageRefCounts.removeAllElements();
        DragRacing4x4.instance.notifyDestroyed();
    }

    public final void showNotify() {
        // MIDP calls this when the canvas becomes visible and hideNotify when it is hidden, so the
        // game pauses in the background.
        resumeGame();
    }

    public final void hideNotify() {
        pauseGame();
    }

    public final void pauseGame() {
        // The guard makes repeated hide or show calls no-ops, so audio is paused or resumed once.
        if (!paused) {
            paused = true;
            RaceAudio.pause();
        }
    }

    public final void resumeGame() {
        if (paused) {
            paused = false;
            RaceAudio.resume();
        }
    }

    // ── Resource Management ───────────────────────────────

    public static void showMessage(String text, int durationMs) {
        // Same lock as paint, so a toast is never half-added while paint iterates.
        synchronized (instance.messages) {
            // Wrapped to 310 pixels, leaving a 5-pixel margin on each side of the 320-wide area.
            instance.messages.addElement(TextRenderer.wrap(text, 310));
            // The expiry is absolute: a durationMs of 3000 keeps the toast until 3 seconds after
            // this call.
            instance.messageExpiries.addElement(new Long(System.currentTimeMillis() + durationMs));
        }
    }

    public static void changeScreen(Class screenClass) {
        try {
            // Stays true until the loop installs the new screen, dropping input meanwhile.
            transitioning = true;
            boolean pushed = false;
            if (currentScreen != null) {
                // Records whether the current screen's own class sits on top of the stack, which
                // going back must remove first.
                pushed = currentScreen.isPopup();
            }

            // Set when RaceScreen2 or ResultScene was opened. The current screen is destroyed
            // before the next one is built, so both are never alive together.
            if (releaseOnSwitch) {
                currentScreen.release();
                currentScreen = null;
                releaseOnSwitch = false;
                System.gc();
            }

            // null means go back: with stack [GarageScreen2, X] and popup X current, X is popped,
            // then GarageScreen2 is popped and rebuilt, and the loop pushes it again if it is a
            // popup.
            if (screenClass == null) {
                // Pop from navigation stack
                if (pushed) {
                    screenStack.pop();
                }
                // Popping an empty stack throws EmptyStackException, which is caught below, and no
                // screen is built.
                screenClass = (Class) screenStack.pop();
            } else {
                // Check if this screen should be released on next switch
                if (screenClass == (raceScreen2Class != null ? raceScreen2Class
                        : (raceScreen2Class = loadClass("unnamed.RaceScreen2")))
                        || screenClass == (resultSceneClass != null ? resultSceneClass
                        : (resultSceneClass = loadClass("unnamed.ResultScene")))) {
                    releaseOnSwitch = true;
                }
            }

            // The class needs a public no-argument constructor; the instance is initialized later
            // on the state 3 thread.
            nextScreen = (Screen) screenClass.newInstance();
            // May wait until an earlier command has taken state.
            scheduleState(3);
        } catch (Exception ex) {
            // ignore
        }
    }

    public static Image loadImage(String path) {
        // path must be non-empty and non-null, as charAt runs outside the try; the added slash
        // lets "a.png" and "/a.png" share one entry.
        if (path.charAt(0) != '/') {
            path = '/' + path;
        }

        Image img = null;
        try {
            // Plain images are keyed by path alone, while shadow and tinted variants use longer
            // keys, so the kinds never collide.
            int idx = imageCacheKeys.indexOf(path);
            if (idx < 0) {
                // Load new image
                img = Image.createImage(path);
                // Multiplication binds tighter than the shift, so this adds width*height*4; 100x50
                // adds 20000.
                cacheBytes += img.getWidth() * img.getHeight() << 2;
                imageCache.addElement(img);
                imageCacheKeys.addElement(path);
                imageRefCounts.addElement(new Integer(1));
            } else {
                // Return cached image, increment ref count
                img = (Image) imageCache.elementAt(idx);
                int refs = ((Integer) imageRefCounts.elementAt(idx)).intValue();
                // Each load, hit or miss, must be matched by one releaseImage.
                imageRefCounts.setElementAt(new Integer(refs + 1), idx);
            }
        } catch (Throwable t) {
            // ignore
        }
        // null if createImage failed; nothing is cached then.
        return img;
    }

    public static void releaseImage(Image img) {
        if (img != null) {
            // Images not from the cache, and null, are ignored.
            int idx = imageCache.indexOf(img);
            if (idx >= 0) {
                int refs = ((Integer) imageRefCounts.elementAt(idx)).intValue();
                refs--;
                // At zero the entry is removed from all three vectors at the same index and its
                // bytes are subtracted; the next load reads the resource again.
                if (refs == 0) {
                    cacheBytes -= img.getWidth() * img.getHeight() << 2;
                    imageCache.removeElementAt(idx);
                    imageCacheKeys.removeElementAt(idx);
                    imageRefCounts.removeElementAt(idx);
                } else {
                    imageRefCounts.setElementAt(new Integer(refs), idx);
                }
            }
        }
    }

    public static Image loadShadowImage(String path) {
        if (path.charAt(0) != '/') {
            path = '/' + path;
        }
        Image img = null;
        // Shadows get their own key and count, separate from the plain image of the same path.
        String key = path + ":shadow";
        try {
            int idx = imageCacheKeys.indexOf(key);
            if (idx < 0) {
                img = Image.createImage(path);
                int w = img.getWidth();
                int h = img.getHeight();
                int[] pixels = new int[w * h];
                // Pixels are copied as 0xAARRGGBB ints with a scan length of w.
                img.getRGB(pixels, 0, w, 0, 0, w, h);
                // The source image is dropped and collected before the result is built, keeping
                // only the pixel array alive.
                img = null;
                System.gc();
                int pixelCount = pixels.length;
                for (int i = 0; i < pixelCount; ++i) {
                    // Colour is cleared but alpha kept, so 0x80FF2030 becomes 0x80000000; fully
                    // transparent pixels stay as they are.
                    int a = pixels[i] >>> 24;
                    if (a != 0) {
                        pixels[i] = a << 24; // black with same alpha
                    }
                }
                // true keeps the alpha channel of the array.
                img = Image.createRGBImage(pixels, w, h, true);
                cacheBytes += img.getWidth() * img.getHeight() << 2;
                imageCache.addElement(img);
                imageCacheKeys.addElement(key);
                imageRefCounts.addElement(new Integer(1));
                System.gc();
            } else {
                img = (Image) imageCache.elementAt(idx);
                int refs = ((Integer) imageRefCounts.elementAt(idx)).intValue();
                imageRefCounts.setElementAt(new Integer(refs + 1), idx);
            }
        } catch (Throwable t) {
            // ignore
        }
        return img;
    }

    public static Image loadTintedImage(String path, int tintColor, boolean halfSize) {
        if (path.charAt(0) != '/') {
            path = '/' + path;
        }
        Image img = null;
        // tintColor and halfSize are part of the key, so each combination is built and counted
        // once.
        String key = path + ":" + tintColor + ":" + halfSize;
        try {
            int idx = imageCacheKeys.indexOf(key);
            if (idx < 0) {
                img = Image.createImage(path);
                int w = img.getWidth();
                int h = img.getHeight();
                int[] pixels = new int[w * h];
                img.getRGB(pixels, 0, w, 0, 0, w, h);
                img = null;
                System.gc();

                // The top three bytes give red, green and blue; the low byte is ignored.
                int tintRed = tintColor >>> 24;
                int tintGreen = tintColor >> 16 & 255;
                int tintBlue = tintColor >> 8 & 255;
                int pixelCount = pixels.length;
                for (int i = 0; i < pixelCount; ++i) {
                    int a = pixels[i] >>> 24;
                    // Tint 0xFF0000FF on pixel 0xFF204060 gives red (255+32)>>1 = 143, green
                    // (0+64)>>1 = 32 and blue (0+96)>>1 = 48, so 0xFF8F2030; alpha is kept and
                    // transparent pixels are skipped.
                    if (a != 0) {
                        // Average each colour channel with one byte of the tint value, which is
                        // RGBA as in TruckSpec
                        pixels[i] = (a << 24)
                                + ((tintRed + (pixels[i] >> 16 & 255) >> 1) << 16)
                                + ((tintGreen + (pixels[i] >> 8 & 255) >> 1) << 8)
                                + (tintBlue + (pixels[i] & 255) >> 1);
                    }
                }

                if (halfSize) {
                    // Halving comes after tinting, and the cached size counts the smaller image.
                    img = halveImage(null, pixels, w, h);
                } else {
                    img = Image.createRGBImage(pixels, w, h, true);
                }
                System.gc();
                cacheBytes += img.getWidth() * img.getHeight() << 2;
                imageCache.addElement(img);
                imageCacheKeys.addElement(key);
                imageRefCounts.addElement(new Integer(1));
            } else {
                img = (Image) imageCache.elementAt(idx);
                int refs = ((Integer) imageRefCounts.elementAt(idx)).intValue();
                imageRefCounts.setElementAt(new Integer(refs + 1), idx);
            }
        } catch (Throwable t) {
            // ignore
        }
        return img;
    }

    public static Image halveImage(Image out, int[] pixels, int w, int h) {
        Image result = null;
        try {
            // Odd sizes drop the last column or row; rowSkip is 1 for an odd width and 0 for an
            // even one.
            int newW = w >> 1;
            int newH = h >> 1;
            int rowSkip = w - (newW << 1);
            int[] halved = new int[newW * newH];
            int srcIdx = 0;
            int col = 0;

            // Each output pixel averages a 2x2 block per channel with truncating division; alphas
            // 255, 255, 0 and 0 give 127.
            for (int i = 0; i < halved.length; ++i) {
                // Average each channel of 4 pixels
                halved[i] = (((pixels[srcIdx] >>> 24) + (pixels[srcIdx + 1] >>> 24)
                        + (pixels[srcIdx + w] >>> 24) + (pixels[srcIdx + w + 1] >>> 24)) / 4
                        & 255) << 24
                        | (((pixels[srcIdx] >> 16 & 255) + (pixels[srcIdx + 1] >> 16 & 255)
                        + (pixels[srcIdx + w] >> 16 & 255) + (pixels[srcIdx + w + 1] >> 16 & 255)) / 4
                        & 255) << 16
                        | (((pixels[srcIdx] >> 8 & 255) + (pixels[srcIdx + 1] >> 8 & 255)
                        + (pixels[srcIdx + w] >> 8 & 255) + (pixels[srcIdx + w + 1] >> 8 & 255)) / 4
                        & 255) << 8
                        | ((pixels[srcIdx] & 255) + (pixels[srcIdx + 1] & 255)
                        + (pixels[srcIdx + w] & 255) + (pixels[srcIdx + w + 1] & 255)) / 4
                        & 255;
                srcIdx += 2;
                col += 2;
                // At the end of a row pair, skip the unused column and the pair's second row: with
                // w 5, after two outputs col is 4, 4+1 equals 5, and srcIdx goes from 4 to 10, the
                // start of row 2.
                if (col + rowSkip == w) {
                    srcIdx += rowSkip + w;
                    col = 0;
                }
            }
            result = Image.createRGBImage(halved, newW, newH, true);
        } catch (Throwable t) {
            // ignore
        }
        // null if anything in the halving failed.
        return result;
    }

    // ── Reward System ─────────────────────────────────────

    public final void applyReward(int rewardType) {
        // Other reward types do nothing.
        if (rewardType == 1) {
            // Parse item code
            int code = 0;
            int bonus = 0;
            try {
                // A failed code parse leaves code 0, which matches no branch below; a failed value
                // parse leaves bonus 0.
                code = Integer.parseInt(selectedItem.getCode());
                bonus = Integer.parseInt(selectedItem.getValue());

                // Codes 5/8 add 15%, codes 6/9 add 30%
                if (code == 5 || code == 8) {
                    bonus += (int) (bonus * 0.15F);
                } else if (code == 6 || code == 9) {
                    bonus += (int) (bonus * 0.3F);
                }
            } catch (Exception ex) {
                // ignore parse errors
            }

            Class manClass = loScreenClass != null ? loScreenClass
                    : (loScreenClass = loadClass("unnamed.lo"));
            lo manager = (lo) GameApp.registry.get(manClass);

            // Codes 1-3: grant a truck
            if (code > 0 && code <= 3) {
                // Each code from 1 to 3 maps to a fixed id passed to repo.getTruck.
                int cabinId = 0;
                switch (code) {
                    case 1: cabinId = 36; break;
                    case 2: cabinId = 34; break;
                    case 3: cabinId = 35; break;
                }
                Class repoClass = hbScreenClass != null ? hbScreenClass
                        : (hbScreenClass = loadClass("unnamed.hb"));
                hb repo = (hb) GameApp.registry.get(repoClass);
                TruckSpec truck = repo.getTruck(cabinId);

                // The toast shows the truck's model id followed by localized string 496 for 3
                // seconds.
                showMessage(truck.modelId + " " + GameApp.strings.getString((short) 496), 3000);
                manager.addNewTruck(truck);
                changeScreen(null); // Pop navigation stack
            } else if (code >= 4 && code <= 6) {
                // Codes 4-6: add fuel
                manager.addFuel(bonus);
                // String 445 is a format whose single argument is filled with the boosted amount.
                showMessage(FormatBuilder.getInstance()
                        .begin(GameApp.strings.getString((short) 445))
                        .addArg(Integer.toString(bonus)).toString(), 3000);
            } else if (code >= 7 && code <= 9) {
                // Codes 7-9: add money
                manager.addMoney(bonus);
                showMessage(FormatBuilder.getInstance()
                        .begin(GameApp.strings.getString((short) 443))
                        .addArg(Integer.toString(bonus)).toString(), 3000);
            }
        }
    }

    // ── Item Helpers ──────────────────────────────────────

    public static String describeItem(CarSpec item) {
        int code = 0;
        try {
            code = Integer.parseInt(item.getCode());
        } catch (Exception ex) {
            // ignore
        }
        int key = 0;
        // Only codes 4 to 9 have a label; an unparsable or other code yields "Unknown".
        switch (code) {
            case 4: key = 124; break;
            case 5: key = 278; break;
            case 6: key = 18;  break;
            case 7: key = 53;  break;
            case 8: key = 337; break;
            case 9: key = 38;  break;
        }
        if (key == 0) return "Unknown";
        return GameApp.strings.getString((short) key);
    }

    public static CarSpec findItemByCode(int code) {
        CarSpec[] items = getItems();
        if (items != null) {
            // Linear scan returning the first item whose code parses to code; null entries and
            // non-numeric codes are skipped.
            for (int i = 0; i < items.length; ++i) {
                if (items[i] != null) {
                    try {
                        int itemCode = Integer.parseInt(items[i].getCode());
                        if (itemCode == code) return items[i];
                    } catch (Exception ex) {
                        // continue
                    }
                }
            }
        }
        // Also null when the UI manager does not exist yet.
        return null;
    }

    public static CarSpec[] getItems() {
        // uiManager is created by state 4, so this is null before then.
        if (instance.uiManager != null) {
            CarSpec[] items = instance.uiManager.getItems();
            return items;
        }
        return null;
    }

    public static void selectItem(CarSpec item) {
        // Ignored while the overlay is already active, so selectedItem cannot be replaced during a
        // request.
        if (!instance.uiActive) {
            instance.selectedItem = item;
            // Set before requestItem so paint and input already go to uiManager, which must exist
            // by then.
            instance.uiActive = true;
            instance.uiManager.requestItem(item);
        }
    }

    // ── Callbacks (UiStateListener / UiActionListener) ────

    public final void exitUi() {
        // Also ends the wait in state 4.
        uiActive = false;
    }

    public final void enterUi() {
        uiActive = true;
    }

    // ── Helpers ───────────────────────────────────────────

    private int keyToCode(int key) {
        int action = 0;
        try {
            action = getGameAction(key);
        } catch (IllegalArgumentException ex) {
            // ignore
        }
        // Checks run in order: a digit or its matching game action gives 64 to 68, the left soft
        // key 69, the right soft key or -8 gives 70, and anything else -1.
        if (key == 50 || action == 1) return 64;   // 2 or up
        if (key == 56 || action == 6) return 65;   // 8 or down
        if (key == 52 || action == 2) return 66;   // 4 or left
        if (key == 54 || action == 5) return 67;   // 6 or right
        if (key == 53 || action == 8) return 68;   // 5 or fire
        if (key == -6) return 69;                  // left soft key
        if (key == -7 || key == -8) return 70;     // right soft key
        return -1;
    }

    private static Class loadClass(String name) {
        try {
            // Turns the checked ClassNotFoundException into an Error, which the catch (Exception)
            // blocks in run and changeScreen do not trap; run's outer Throwable catch does.
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
