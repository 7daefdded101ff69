/*
 * Shows a location splash between screens. enterLocation records the location and asks the canvas
 * to show this class; init loads that location's background and a text bubble, and paint draws
 * them with an animated row of arrows. Once switchPending is set and more than 2000 ms of ticks
 * have passed, paint moves on to ResultScene or RaceScreen2, depending on the tutorial stage.
 * release frees the image and the bubble.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState implements Screen {

    /**
     * Set outside this class; paint clears it after switching, so each setting causes at most one
     * switch.
     */
    public static boolean switchPending;
    /**
     * Static so the value survives from enterLocation to init; 0 means no location is chosen.
     */
    private static int locationId;
    private Image background;
    private InfoBubble bubble;
    private long time;
    private boolean painted;

    private static Class selfClass;
    private static Class tutorialClass;
    private static Class resultSceneClass;
    private static Class raceSceneClass;

    static {
        GameState.switchPending = false;
        locationId = 0;
    }

    public GameState() {
        this.painted = false;
    }

    public static void enterLocation(final int location) {
        GameState.locationId = location;
        GameCanvas.changeScreen(GameState.selfClass == null ? (GameState.selfClass = loadClass("unnamed.GameState")) : GameState.selfClass);
    }
    
    public final void init() {
        UiTiles.releaseButtons();
        UiTiles.releaseLogos();
        if (GameState.locationId == 0) {
            // With no chosen location, a random id is picked and kept for later inits.
            GameState.locationId = MathUtil.randomInt(1, 11);
        }
        this.background = GameCanvas.loadImage(CareerLocation.getIconPath(GameState.locationId));
        (this.bubble = new InfoBubble()).setText(GameApp.screenTexts.lookupText(GameState.selfClass == null ? (GameState.selfClass = loadClass("unnamed.GameState")) : GameState.selfClass));
        this.bubble.width = 250;
        this.bubble.layout();
        this.bubble.setPosition(65, 5);
    }
    
    public final void release() {
        GameCanvas.releaseImage(this.background);
        this.bubble.clear();
        this.bubble = null;
        this.background = null;
        System.gc();
    }
    
    public final void paint(final Graphics g, final long tick) {
        if (!this.painted) {
            this.painted = true;
        }
        // Anchor 3 is HCENTER | VCENTER, so the image is centred on 160, 120.
        g.drawImage(this.background, 160, 120, 3);
        this.bubble.paint(g, tick);
        this.time += tick;
        final int shadowX = 260;
        TextRenderer.setColor(-1);
        TextRenderer.drawText(g, GameApp.strings.getString((short)208), 250, 223, 10);
        // Steps up five times each second: at time 650 the value is 650 / 200.0 = 3.25, truncated
        // to 3, so four arrows show.
        final int lastArrow = (int)(this.time % 1000L / 200.0f);
        // Black arrows offset 2 px right and down from the white ones drawn next act as their
        // shadow.
        g.setColor(0);
        for (int n = 0; n <= lastArrow; ++n) {
            g.fillTriangle(shadowX + n * 10, 220, shadowX + n * 10 + 5, 225, shadowX + n * 10, 230);
        }
        final int arrowX = 258;
        g.setColor(16777215);
        for (int n = 0; n <= lastArrow; ++n) {
            g.fillTriangle(arrowX + n * 10, 218, arrowX + n * 10 + 5, 223, arrowX + n * 10, 228);
        }
        if (GameState.switchPending && this.time > 2000L) {
            // MIN_VALUE stops the 2000 ms test from firing again. A negative time also makes
            // lastArrow negative, so no arrows are drawn after that.
            this.time = Long.MIN_VALUE;
            if (tutorialClass == null) {
                tutorialClass = loadClass("unnamed.TutorialState");
            }
            Class c;
            // Tutorial stage 0 leads to ResultScene, any other stage to RaceScreen2.
            if (((TutorialState) GameApp.registry.get(tutorialClass)).getStage() == 0) {
                if (resultSceneClass == null) {
                    resultSceneClass = loadClass("unnamed.ResultScene");
                }
                c = resultSceneClass;
            }
            else {
                if (raceSceneClass == null) {
                    raceSceneClass = loadClass("unnamed.RaceScreen2");
                }
                c = raceSceneClass;
            }
            GameCanvas.changeScreen(c);
            GameState.switchPending = false;
        }
    }
    
    public final void onPointerDragged(final int x, final int y) {
    }
    
    public final void onPointerReleased(final int x, final int y) {
    }
    
    public final void onKeyReleased(final int key) {
    }
    
    public final void onKeyPressed(final int key) {
    }
    
    public final boolean isPopup() {
        return false;
    }

    private static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
