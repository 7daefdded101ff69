/*
 * Shows every CareerLocation as an icon on a map and lets the player pick one by touch or keys.
 * Opening a location loads its race image and shows a detail panel with two menu items. Whether
 * raceImage is null is the only mode flag, and paint and every input handler branch on it.
 * selectedLocation is drawn highlighted and handed on, defaultLocation is what a cancelled touch
 * falls back to, and hoveredLocation links a drag to the release that follows. init must run
 * before paint or input because it loads the images and builds the label and menu items.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CarSelectScreen implements Screen, Handler {
    /**
     * Four bytes per icon (x, y, width, height in the source image). drawIcon takes the start
     * index, so 0, 4, 8, 12, 16 or 20.
     */
    private static final byte[] regionCoords = {0, 0, 22, 28, 38, 14, 10, 14, 22, 0, 12, 12, 34, 0, 14, 14, 22, 14, 14, 10, 35, 0, 26, 31};
    private static Class careerManagerClass;
    private static Class careerScreenClass;
    private Image background;
    private Image buttonImage;
    private Image glowImage;
    private Image raceImage;
    private TextLabel titleLabel;
    private MenuItem[] menuItems;
    private hd careerManager;
    private CareerLocation selectedLocation;
    private CareerLocation defaultLocation;
    private CareerLocation hoveredLocation;

    /**
     * Looks up the career manager in GameApp.registry, keyed by its Class, which is resolved once
     * and cached in careerManagerClass. The menuItems array is only allocated here; init fills it.
     */
    public CarSelectScreen() {
        Class clazz;
        if ((clazz = careerManagerClass) == null) {
            clazz = careerManagerClass = classForName("unnamed.hd");
        }

        careerManager = (hd) GameApp.registry.get(clazz);
        menuItems = new MenuItem[2];
    }

    public final void init() {
        background = GameCanvas.loadImage("/career.png");
        buttonImage = GameCanvas.loadImage("/carrer_btn.png");
        glowImage = GameCanvas.loadImage("/carrer_glow.png");
        titleLabel = new TextLabel(-1, "", 65, 52, 200);
        menuItems[0] = new MenuItem(0, GameApp.strings.getString((short) 342), 80, this);
        menuItems[1] = new MenuItem(0, GameApp.strings.getString((short) 642).toUpperCase(), 80, this);
        // Both buttons share one row: the first sits at x 70 with its bottom at y 205, and the
        // second at x 170 on the same y.
        menuItems[0].setPosition(70, 205 - menuItems[0].height);
        menuItems[1].setPosition(170, menuItems[0].y);
        CareerLocation location;
        // With no incomplete location, the last location is selected and made the default, and the
        // map stays open. Otherwise that location's panel opens at once.
        if ((location = careerManager.getFirstIncomplete()) == null) {
            location = CareerLocation.locations[CareerLocation.locations.length - 1];
            selectedLocation = location;
            defaultLocation = selectedLocation;
            return;
        } else {
            openLocation(location);
            return;
        }
    }

    public final void release() {
        GameCanvas.releaseImage(background);
        GameCanvas.releaseImage(buttonImage);
        GameCanvas.releaseImage(glowImage);
        GameCanvas.releaseImage(raceImage);
        background = null;
        buttonImage = null;
        glowImage = null;
        raceImage = null;
        titleLabel.release();
        ContainerView.disposeItems(menuItems);
    }

    public final void paint(Graphics graphics, long time) {
        graphics.drawImage(background, 160, 120, 3);
        for (int i = 0; i < CareerLocation.locations.length; i++) {
            CareerLocation location;
            // Icon center is x = widthUnits / 2.5 + 10 and y = 240 - heightUnits / 2 - 14. For
            // example, 250 and 100 give (110, 176). findLocationAt must use the same formula.
            int x = (int) ((location = CareerLocation.locations[i]).descriptor.mapX / 2.5F) + 10;
            int y = 240 - (int) (location.descriptor.mapY / 2.0F) - 14;
            drawIcon(graphics, 0, x, y);// base icon
            if (location == selectedLocation) {
                drawIcon(graphics, 20, x, y);// highlight
            }
            // Status 0, 1 and 2 pick overlays 8, 12 and 16, and status 3 or any other value keeps
            // overlay 4. The overlay is drawn 2 pixels above the base icon.
            int overlay = 4;
            switch (careerManager.getStatus(location)) {
                case 0:
                    overlay = 8;
                    break;

                case 1:
                    overlay = 12;
                    break;

                case 2:
                    overlay = 16;
                    break;

                case 3:
                    break;

                default:
                    overlay = 4;
                    break;
            }
            drawIcon(graphics, overlay, x, y - 2);
        }

        if (raceImage != null) {
            UiTiles.drawTiledRect(graphics, 2, 0, 0, 320, 240);
            UiTiles.drawTiledRect(graphics, 1, 60, 50, 200, 160);
            titleLabel.paint(graphics, time);
            // Anchor 17 is HCENTER | TOP, so the image is centered on x 160 with its top edge at y
            // 103.
            graphics.drawImage(raceImage, 160, 103, 17);
            ContainerView.paintItems(graphics, time, menuItems);
            String text = (new StringBuffer()).append(careerManager.getCompletedLevels(selectedLocation)).append("/").append(careerManager.getLevelCount(selectedLocation)).toString();
            TextRenderer.setColor(-1);
            // The button icon, a 3 pixel gap and the text are centered as one group on x 110. A 40
            // pixel text and a 12 pixel icon give 110 - 55 / 2 = 83. The second counter does the
            // same with icon 1 on x 210.
            int x = 110 - (TextRenderer.measure(text) + 3 + UiTiles.getButtonWidth(16)) / 2;
            UiTiles.drawButton(graphics, 16, x, 90, 0, 6);
            TextRenderer.drawText(graphics, text, x + 3 + UiTiles.getButtonWidth(16), 90, 6);
            text = (new StringBuffer()).append(careerManager.getStageScore(selectedLocation)).append("/").append(careerManager.getMaxScore(selectedLocation)).toString();
            x = 210 - (TextRenderer.measure(text) + 3 + UiTiles.getButtonWidth(1)) / 2;
            UiTiles.drawButton(graphics, 1, x, 90, 0, 6);
            TextRenderer.drawText(graphics, text, x + 3 + UiTiles.getButtonWidth(1), 90, 6);
            return;
        } else {
            return;
        }
    }

    /**
     * On the map, a drag over an icon selects it and stores it in hoveredLocation. A drag that
     * touches no icon leaves both values as they were. In panel mode the drag goes to the menu
     * items.
     */
    public final void onPointerDragged(int x, int y) {
        if (raceImage != null) {
            if (MenuItem.pressAt(x, y, menuItems)) {
                return;
            }
        } else if ((hoveredLocation = findLocationAt(x, y)) != null) {
            selectedLocation = hoveredLocation;
            return;
        }
    }

    /**
     * Returns the first location in array order whose icon center lies within 25 pixels of the
     * point (625 is 25 squared) and whose status is not 3, or null. For an icon at (110, 176), the
     * point (125, 196) gives 225 + 400 = 625, which is a hit.
     */
    private CareerLocation findLocationAt(int x, int y) {
        for (int i = 0; i < CareerLocation.locations.length; i++) {
            CareerLocation location;
            int iconX = (int) ((location = CareerLocation.locations[i]).descriptor.mapX / 2.5F) + 10;
            int iconY = 240 - (int) (location.descriptor.mapY / 2.0F) - 14;
            if ((x - iconX) * (x - iconX) + (y - iconY) * (y - iconY) <= 625 && careerManager.getStatus(location) != 3) {
                return location;
            }
        }

        return null;
    }

    /**
     * A release opens a location only if it lands on the same icon the last drag hovered. Anywhere
     * else, the selection goes back to defaultLocation.
     */
    public final void onPointerReleased(int x, int y) {
        if (raceImage != null) {
            if (MenuItem.releaseAt(x, y, menuItems)) {
                return;
            }
        } else if (hoveredLocation == null || findLocationAt(x, y) != hoveredLocation) {
            selectedLocation = defaultLocation;
            return;
        } else {
            openLocation(hoveredLocation);
            return;
        }
    }

    /**
     * Keys -8 and -7 close the panel through the second menu item, or on the map pass null to
     * GameCanvas.changeScreen. In panel mode other keys go to the menu items. On the map, 1 or 2
     * step forward, 6 or 5 step back, and 8 or -6 open the selection.
     */
    public final void onKeyPressed(int keyCode) {
        if (keyCode != -8 && keyCode != -7) {
            if (raceImage != null) {
                if (MenuItem.handleKey(keyCode, menuItems, true)) {
                    return;
                }
            } else if (keyCode == 1 || keyCode == 2) {
                int count = CareerLocation.locations.length;
                int start = 0;
                // If selectedLocation is not found, the search starts from index 0.
                for (int i = 0; i < count; i++) {
                    if (selectedLocation == CareerLocation.locations[i]) {
                        start = i;
                        break;
                    }
                }
                // Searches forward from the selection, wrapping past the end, and stops at the
                // first location whose status is not 3. With 5 locations and start 4, it tries 0,
                // 1, 2 and 3, and ends without a change when j comes back to 4.
                for (int j = start + 1; start != j; j++) {
                    if (j >= count) {
                        j = 0;
                    }
                    CareerLocation location;
                    if (careerManager.getStatus(location = CareerLocation.locations[j]) != 3) {
                        selectedLocation = location;
                        return;
                    }
                }

                return;
            } else if (keyCode == 6 || keyCode == 5) {
                int count = CareerLocation.locations.length;
                int start = 0;
                for (int i = 0; i < count; i++) {
                    if (selectedLocation == CareerLocation.locations[i]) {
                        start = i;
                        break;
                    }
                }

                // Works like the forward search in reverse: with 5 locations and start 0, it tries
                // 4, 3, 2 and 1.
                for (int j = start - 1; start != j; j--) {
                    if (j < 0) {
                        j = count - 1;
                    }
                    CareerLocation location;
                    if (careerManager.getStatus(location = CareerLocation.locations[j]) != 3) {
                        selectedLocation = location;
                        return;
                    }
                }

                return;
            } else if (keyCode == 8 || keyCode == -6) {
                openLocation(selectedLocation);
                return;
            }
        } else if (raceImage != null) {
            handle(menuItems[1]);
            return;
        } else {
            GameCanvas.changeScreen(null);
            return;
        }
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final boolean isPopup() {
        return true;
    }

    /**
     * menuItems[0] hands the selection to CareerLevelsScreen and switches to it, caching its Class
     * in careerScreenClass. menuItems[1] frees the race image and clears menu focus. Setting
     * raceImage to null puts every handler back in map mode.
     */
    public final void handle(Object source) {
        if (source == menuItems[0]) {
            // The selection reaches CareerLevelsScreen through its static field, which is set
            // before the screen switch.
            CareerLevelsScreen.location = selectedLocation;
            Class clazz;
            GameCanvas.changeScreen(clazz = careerScreenClass == null ? (careerScreenClass = classForName("unnamed.CareerLevelsScreen")) : careerScreenClass);
            return;
        }
        if (source == menuItems[1]) {
            GameCanvas.releaseImage(raceImage);
            MenuItem.clearFocus(menuItems, true);
            raceImage = null;
        }
    }

    /**
     * A null location is ignored. Otherwise the location becomes both the selection and the
     * fallback, its race image and upper-cased name are loaded, and the first menu item takes
     * focus, which enters panel mode.
     */
    private void openLocation(CareerLocation location) {
        if (location != null) {
            selectedLocation = location;
            defaultLocation = location;
            // For example, order 3 loads "race_3.png".
            raceImage = GameCanvas.loadImage((new StringBuffer()).append("race_").append(location.descriptor.order).append(".png").toString());
            titleLabel.setText(location.getName().toUpperCase(), true);
            menuItems[0].focus();
        }
    }

    private void drawIcon(Graphics graphics, int offset, int x, int y) {
        // Offsets below 20 come from buttonImage, and 20 from glowImage. Anchor 3 centers the
        // region on (x, y).
        graphics.drawRegion(offset < 20 ? buttonImage : glowImage, regionCoords[offset], regionCoords[offset + 1], regionCoords[offset + 2], regionCoords[offset + 3], 0, x, y, 3);
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
     * block.
     */
    private static Class classForName(String name) {
        try {//loads a class by its name
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
