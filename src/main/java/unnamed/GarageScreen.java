package unnamed;

import com.telrilin.dragracing.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Garage view with the active truck and a back button. The soft keys toggle a confirmation dialog.
 */
public class GarageScreen implements Screen, Handler {

    private Image            background;
    private RaceSetupScreen  effects;
    private MenuItem         backButton;
    private TextLabel        label;
    private Backdrop         panel;

    private boolean dialogOpen = false;
    private InfoBubble dialog;
    private MenuItem startButton, closeButton;

    public void init() {
        background = GameCanvas.loadImage("/garage.png");
        effects = new RaceSetupScreen();
        effects.setScreen(1);
        dialog = new InfoBubble();
        dialog.width = 240;
        dialog.setTitle(GameApp.strings.getString((short) 120));
        dialog.setText(GameApp.strings.getString((short) 35));
        dialog.setIconState(2);
        startButton = new MenuItem(1, GameApp.strings.getString((short) 422).toUpperCase(), 60, this);
        dialog.setLeftButton(startButton);
        closeButton = new MenuItem(1, GameApp.strings.getString((short) 252).toUpperCase(), 60, this);
        dialog.setRightButton(closeButton);
        closeButton.focus();
        dialog.layout();
        // Centres the dialog on the 320x240 screen. With width 240, x is (320-240)/2 = 40. The
        // height is known only after layout().
        dialog.setPosition((320 - dialog.width) / 2, (240 - dialog.height) / 2);

        backButton = new MenuItem(0, GameApp.strings.getString((short) 291), 100, this);
        // Anchors the back button 10 px from the right and bottom edges.
        backButton.setPosition(310 - backButton.width, 230 - backButton.height);
        backButton.focus();
        // The class is looked up by name once and cached in a static field. A missing class
        // surfaces as NoClassDefFoundError.
        Driver activeTruck = ((lo) GameApp.registry.get(lobbyClassCache == null ? (lobbyClassCache = loadClass("unnamed.lo")) : lobbyClassCache)).getActiveTruck();
        panel = new Backdrop();
        panel.setCar(activeTruck);
        panel.setPosition((320 - panel.getWidth()) / 2, 200);
        label = new TextLabel(0, activeTruck.getLabel(), 85, 100, 150);
    }

    public void release() {
        backButton.release(); effects.clear  ();
        dialog.clear(); panel .release(); label.release();
        GameCanvas.releaseImage(background);
        background = null; backButton = null; label = null; effects = null;
        dialog = null; System.gc();
    }

    public void paint(Graphics g, long time) {
        g.drawImage(background, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        label.paint(g, time);
        panel.paint(g);
        effects.paint(g, time);
        backButton.paint(g, time);
        // The dialog is painted last so it covers everything else.
        if (dialogOpen) dialog.paint(g, time);
    }

    public void onPointerDragged(int x, int y) {
        if (dialogOpen) { dialog.pressAt(x, y); }
        else if (backButton.onPress(x, y)) backButton.activate();
    }
    public void onPointerReleased(int x, int y) {
        if (dialogOpen) { dialog.containsPoint(x, y); }
        else backButton.onRelease(x, y);
    }
    public void onKeyPressed(int code) {
        if (dialogOpen) {
            // While the dialog is open it gets keys first. Only keys it does not consume (-8/-7)
            // close it.
            if (!dialog.handleKey(code)) {
                if (code == -8 || code == -7)
                    dialogOpen = !dialogOpen;
            }
        } else if (code == -8 || code == -7) {
            // With the dialog closed, the same keys open it.
            dialogOpen = !dialogOpen;
        } else if (code == 8 || code == -6) {
            backButton.activate();
        }
    }
    public void onKeyReleased(int code) {}

    public void handle(Object item) {
        if (item == startButton) {
            // The dialog's start button shuts down the canvas.
            GameCanvas.shutdown();
        } else if (item == closeButton) {
            dialogOpen = false;
        } else if (item == backButton) {
            // The state is reset to 0 before dy is started.
            GameState.enterLocation(0);
            ((dy) GameApp.registry.get(dyClassCache == null ? (dyClassCache = loadClass("unnamed.dy")) : dyClassCache))
            .start(ShortValues.TUTORIAL, 800, null);
        }
    }

    public boolean isPopup() { return false; }

    private static Class lobbyClassCache, dyClassCache;

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the lazy lookups can
     * sit inline in expressions.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
