/*
 * Shows the garage: background, the active truck, its name, a hint and a race button, with an
 * optional yes/no dialog drawn over them. init must run before paint, input or release, since
 * those use the fields without null checks. While the dialog is open, pointer and key input goes
 * only to the dialog. Otherwise it goes to the race button. Button activations come back through
 * handle: yes shuts down the canvas, no closes the dialog, and race enters location 0 and starts
 * the registry object for the TUTORIAL run.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GarageScreen implements Screen, Handler {

    private Image            background;
    private RaceSetupScreen  hint;
    private MenuItem         raceButton;
    private TextLabel        nameLabel;
    private Backdrop         truckSprite;

    /**
     * When true, the dialog receives all pointer and key input and is painted last, on top of the
     * other parts.
     */
    private boolean dialogOpen = false;
    private InfoBubble dialog;
    private MenuItem yesButton, noButton;

    public void init() {
        background = GameCanvas.loadImage("/garage.png");
        hint = new RaceSetupScreen();
        hint.setStep(1);
        dialog = new InfoBubble();
        dialog.width = 240;
        dialog.setTitle(GameApp.strings.getString((short) 120));
        dialog.setText(GameApp.strings.getString((short) 35));
        dialog.setIconState(2);
        yesButton = new MenuItem(1, GameApp.strings.getString((short) 422).toUpperCase(), 60, this);
        dialog.setLeftButton(yesButton);
        noButton = new MenuItem(1, GameApp.strings.getString((short) 252).toUpperCase(), 60, this);
        dialog.setRightButton(noButton);
        noButton.focus();
        // Layout runs before positioning so the centering below can use the dialog's height; with
        // width 240 in a 320-wide area, x is (320-240)/2 = 40.
        dialog.layout();
        dialog.setPosition((320 - dialog.width) / 2, (240 - dialog.height) / 2);

        raceButton = new MenuItem(0, GameApp.strings.getString((short) 291), 100, this);
        // Anchors the race button 10 px from the right and bottom edges.
        raceButton.setPosition(310 - raceButton.width, 230 - raceButton.height);
        raceButton.focus();
        // The registry is keyed by Class; the Class is looked up by name once and then reused from
        // the static cache.
        Driver activeTruck = ((lo) GameApp.registry.get(loClassCache == null ? (loClassCache = loadClass("unnamed.lo")) : loClassCache)).getActiveTruck();
        truckSprite = new Backdrop();
        truckSprite.setCar(activeTruck);
        // Centers the truck horizontally; for example, a sprite 100 px wide gets x = (320-100)/2 =
        // 110, at y 200.
        truckSprite.setPosition((320 - truckSprite.getWidth()) / 2, 200);
        nameLabel = new TextLabel(0, activeTruck.getLabel(), 85, 100, 150);
    }

    public void release() {
        raceButton.release(); hint.clear  ();
        dialog.clear(); truckSprite .release(); nameLabel.release();
        GameCanvas.releaseImage(background);
        // After this, init must run again before the screen is painted or receives input.
        background = null; raceButton = null; nameLabel = null; hint = null;
        dialog = null; System.gc();
    }

    public void paint(Graphics g, long time) {
        // 160,120 is the center of a 320x240 area, so the centered background fills it.
        g.drawImage(background, 160, 120, Graphics.HCENTER | Graphics.VCENTER);
        nameLabel.paint(g, time);
        truckSprite.paint(g);
        hint.paint(g, time);
        raceButton.paint(g, time);
        if (dialogOpen) dialog.paint(g, time);
    }

    public void onPointerDragged(int x, int y) {
        // The race button activates on a drag that onPress accepts, not on release.
        if (dialogOpen) { dialog.pressAt(x, y); }
        else if (raceButton.onPress(x, y)) raceButton.activate();
    }
    public void onPointerReleased(int x, int y) {
        if (dialogOpen) { dialog.releaseAt(x, y); }
        else raceButton.onRelease(x, y);
    }
    public void onKeyPressed(int code) {
        if (dialogOpen) {
            // The dialog sees the key first; only a key it does not handle, and only -8 or -7,
            // flips dialogOpen from true to false.
            if (!dialog.handleKey(code)) {
                if (code == -8 || code == -7)
                    dialogOpen = !dialogOpen;
            }
        } else if (code == -8 || code == -7) {
            // With the dialog closed, -8 or -7 opens it.
            dialogOpen = !dialogOpen;
        } else if (code == 8 || code == -6) {
            raceButton.activate();
        }
    }
    public void onKeyReleased(int code) {}

    public void handle(Object item) {
        // Buttons are matched by identity against the stored fields.
        if (item == yesButton) {
            // The dialog's yes button shuts down the canvas.
            GameCanvas.shutdown();
        } else if (item == noButton) {
            dialogOpen = false;
        } else if (item == raceButton) {
            // The location is set to 0 before the registry object starts.
            GameState.enterLocation(0);
            ((dy) GameApp.registry.get(dyClassCache == null ? (dyClassCache = loadClass("unnamed.dy")) : dyClassCache))
            .start(ShortValues.TUTORIAL, 800, null);
        }
    }

    public boolean isPopup() { return false; }

    private static Class loClassCache, dyClassCache;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, keeping its message, so the lookups
     * above need no checked-exception handling.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
