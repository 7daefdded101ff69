/*
 * Builds a popup screen in init from hd's stage entries for the static location. There is one
 * MenuItem per level, stacked 26 px apart from y 40, and the back item comes last so key
 * navigation reaches it. Focus goes to the level hd names as next, or to back when there is none.
 * paint draws the background and shades it, then puts a star and the star count beside each
 * finished level. handle maps the chosen item back to its level by index and starts the race. init
 * must run before paint or handle.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The levels of one career location (CarSelectScreen sets location before opening it). Each level
 * is a career race (target CAREER) against the level's opponent truck; locked levels are disabled.
 */
public final class CareerLevelsScreen implements Screen, Handler {
    public static CareerLocation location;
    private Image background;
    private TextLabel titleLabel;
    private MenuItem[] levelItems;
    private MenuItem backItem;
    private Vector levels;
    private hd careerManager;

    public CareerLevelsScreen() {
        careerManager = (hd) GameApp.registry.get(hd.class);
    }

    public final void init() {
        background = GameCanvas.loadImage("/career.png");
        titleLabel = new TextLabel(-1, location.getName().toUpperCase(), 40, 12, 240);
        levels = careerManager.findStage(CareerLocation.idOf(location)).getEntries();
        StreamRecord next = careerManager.getNextLevel(location);
        levelItems = new MenuItem[levels.size() + 1];
        int y = 40;
        for (int i = 0; i < levels.size(); i++) {
            StreamRecord level = (StreamRecord) levels.elementAt(i);
            // The third level reads as string 338, then " 3 - ", then dy's status text for its
            // distance.
            String label = GameApp.strings.getString((short) 338) + " " + (i + 1) + " - " + dy.getStatusText(level.getDistance());
            levelItems[i] = new MenuItem(0, label, 170, this);
            levelItems[i].setPosition(50, y);
            // Order 0 is a level not yet reached.
            levelItems[i].setEnabled(level.getOrder() != 0);
            // Compared by identity, so next must be one of this stage's entries.
            if (level == next) {
                levelItems[i].focus();
            }
            y += 26;
        }
        backItem = new MenuItem(1, GameApp.strings.getString((short) 642).toUpperCase(), 80, this);
        // The back item's bottom edge lands at y 232, 8 px above the bottom of the screen.
        backItem.setPosition(120, 232 - backItem.height);
        if (next == null) {
            backItem.focus();
        }
        levelItems[levels.size()] = backItem;
    }

    public final void release() {
        GameCanvas.releaseImage(background);
        background = null;
        titleLabel.release();
        ContainerView.disposeItems(levelItems);
    }

    public final void paint(Graphics g, long tick) {
        // Anchor 3 is HCENTER | VCENTER, which centres the image on the 320×240 screen.
        g.drawImage(background, 160, 120, 3);
        UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
        titleLabel.paint(g, tick);
        ContainerView.paintItems(g, tick, levelItems);
        TextRenderer.setColor(-1);
        for (int i = 0; i < levels.size(); i++) {
            StreamRecord level = (StreamRecord) levels.elementAt(i);
            // Only levels with order 2 show stars.
            if (level.getOrder() != 2) {
                continue;
            }
            // Stars won on a finished level, beside its button.
            MenuItem item = levelItems[i];
            int y = item.y + item.height / 2;
            // Anchor 6 is VCENTER | LEFT, so the 8 px star starts 6 px right of the button. The
            // count text starts 9 + 8 = 17 px right of it, 3 px after the star.
            UiTiles.drawButton(g, 1, item.x + item.width + 6, y, 0, 6);
            TextRenderer.drawText(g, level.getPriority() + "/3", item.x + item.width + 9 + UiTiles.getButtonWidth(1), y, 6);
        }
    }

    public final void onPointerDragged(int x, int y) {
        MenuItem.pressAt(x, y, levelItems);
    }

    public final void onPointerReleased(int x, int y) {
        MenuItem.releaseAt(x, y, levelItems);
    }

    public final void onKeyPressed(int keyCode) {
        // Key codes -7 and -8 act as back.
        if (keyCode == -7 || keyCode == -8) {
            handle(backItem);
        } else {
            MenuItem.handleKey(keyCode, levelItems, true);
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final boolean isPopup() {
        return true;
    }

    public final void handle(Object item) {
        if (item == backItem) {
            GameCanvas.changeScreen(null);
            return;
        }
        int index = MenuItem.indexOf((MenuItem) item, levelItems);
        // The back item is handled above, so only level indexes reach startLevel.
        if (index >= 0 && index < levels.size()) {
            startLevel((StreamRecord) levels.elementAt(index));
        }
    }

    /**
     * The race reads the stage and level back through dy.getLevel and getRaceId; hd stores the
     * stars when the race's reward is calculated.
     */
    private static void startLevel(StreamRecord level) {
        dy race = (dy) GameApp.registry.get(dy.class);
        // The stage, level and location are set before start, which reads them back.
        race.setState(level.getLocationId(), level.getId(), true);
        GameState.enterLocation(level.getLocationId());
        race.start(ShortValues.CAREER, level.getDistance(), null);
    }
}
