/*
 * Builds its labels and two buttons in init from registry services, draws them over a black screen
 * inside a tiled frame, and routes pointer and key input to the MenuItem helpers. The screen is
 * its own button handler: handle switches to TrackSelectScreen for the first button and closes on
 * the second, as key codes -8 and -7 also do. init must run before paint or any input, and release
 * frees what init built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

/**
 * The face-to-face page RaceSelectScreen opens: the player's online name and the Elo rating of the
 * active truck's class with its last change, a button to the ratings table and one back.
 */
public class FaceToFaceScreen implements Screen, Handler {
    private TextLabel nameLabel;
    private TextLabel ratingLabel;
    private MenuItem[] buttons;

    public void init() {
        Driver truck = ((lo) GameApp.registry.get(lo.class)).getActiveTruck();
        lq records = (lq) GameApp.registry.get(lq.class);
        int rating = records.getOnlineRating(truck);
        int change = records.getLocalDiff(truck);
        // The number's own minus sign marks a negative change. E.g. rating 1500 with change -12
        // gives "ELO 1500 (-12)", change 5 gives "ELO 1500 (+5)", and change 0 gives "ELO 1500". A
        // negative rating shows "ELO -" with no change.
        String ratingText = "ELO " + (rating < 0 ? "-" : Integer.toString(rating));
        if (rating >= 0 && change != 0) {
            ratingText += change > 0 ? " (+" + change + ")" : " (" + change + ")";
        }
        nameLabel = new TextLabel(0, ((NetworkApi) GameApp.registry.get(NetworkApi.class)).readName(), 40, 50, 240);
        // Placed 10 px below the name label's measured height, so a taller name label pushes the
        // rating down.
        ratingLabel = new TextLabel(-1, ratingText, 40, 60 + nameLabel.height, 240);
        buttons = new MenuItem[]{
                new MenuItem(0, GameApp.strings.getString((short) 87), 120, this),
                new MenuItem(0, GameApp.strings.getString((short) 642).toUpperCase(), 120, this)};
        // Bottom-aligned at y 230 by the first button's height, and the second button takes the
        // same y.
        buttons[0].setPosition(30, 230 - buttons[0].height);
        buttons[1].setPosition(170, buttons[0].y);
        buttons[0].focus();
    }

    public void release() {
        nameLabel.release();
        ratingLabel.release();
        ContainerView.disposeItems(buttons);
    }

    public void paint(Graphics g, long time) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        UiTiles.drawTiledRect(g, 1, 10, 10, 300, 220);
        nameLabel.paint(g, time);
        ratingLabel.paint(g, time);
        ContainerView.paintItems(g, time, buttons);
    }

    public void onPointerDragged(int x, int y) {
        MenuItem.pressAt(x, y, buttons);
    }

    public void onPointerReleased(int x, int y) {
        MenuItem.releaseAt(x, y, buttons);
    }

    public void onKeyPressed(int keyCode) {
        // Handled before the buttons see the key; changing to no screen closes this popup.
        if (keyCode == -8 || keyCode == -7) {
            GameCanvas.changeScreen(null);
            return;
        }
        // Keys 8 and -6 activate the focused button only when handleKey did not already consume
        // the key.
        if (!MenuItem.handleKey(keyCode, buttons, false) && (keyCode == 8 || keyCode == -6)) {
            MenuItem.findFocused(buttons).activate();
        }
    }

    public void onKeyReleased(int keyCode) {
    }

    public boolean isPopup() {
        return true;
    }

    public void handle(Object source) {
        GameCanvas.changeScreen(source == buttons[0] ? TrackSelectScreen.class : null);
    }
}
