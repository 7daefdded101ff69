package unnamed;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map of career locations. raceImage being non-null means the detail panel is open, and input goes
 * to its buttons.
 */
public class CarSelectScreen implements Screen, Handler {
    /**
     * Four bytes per icon (x, y, width, height in the source image). drawCarIcon takes the start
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
    private CareerLocation selectedCar;
    private CareerLocation defaultCar;
    private CareerLocation hoveredCar;

    public CarSelectScreen() {
        Class clazz;
        // Cached in a static field so Class.forName runs once per name.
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
        menuItems[0].setPosition(70, 205 - menuItems[0].height);
        menuItems[1].setPosition(170, menuItems[0].y);
        CareerLocation careerlocation;
        // With no location returned, the last one is preselected and the panel stays closed.
        // Otherwise the panel opens on the returned one.
        if ((careerlocation = careerManager.getFirstIncomplete()) == null) {
            careerlocation = CareerLocation.locations[CareerLocation.locations.length - 1];
            selectedCar = careerlocation;
            defaultCar = selectedCar;
            return;
        } else {
            selectCar(careerlocation);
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

    public final void paint(Graphics graphics, long l) {
        // Anchor 3 centers the image on (160, 120), the middle of a 320x240 screen.
        graphics.drawImage(background, 160, 120, 3);
        for (int i = 0; i < CareerLocation.locations.length; i++) {
            CareerLocation careerlocation;
            // Icon center is x = widthUnits / 2.5 + 10 and y = 240 - heightUnits / 2 - 14. For
            // example, 250 and 100 give (110, 176). findCarAt must use the same formula.
            int j = (int) ((careerlocation = CareerLocation.locations[i]).descriptor.mapX / 2.5F) + 10;
            int k = 240 - (int) (careerlocation.descriptor.mapY / 2.0F) - 14;
            drawCarIcon(graphics, 0, j, k);//basic car icon
            if (careerlocation == selectedCar) {
                drawCarIcon(graphics, 20, j, k);//highlight car icon
            }
            // Overlay offset by status: 0 uses 8, 1 uses 12, 2 uses 16, 3 and anything else use 4.
            // It is drawn 2 px above the base icon.
            int m = 4;
            switch (careerManager.getStatus(careerlocation)) {
                case 0:
                    m = 8;
                    break;

                case 1:
                    m = 12;
                    break;

                case 2:
                    m = 16;
                    break;

                case 3:
                    break;

                default:
                    m = 4;
                    break;
            }
            drawCarIcon(graphics, m, j, k - 2);
        }

        if (raceImage != null) {
            UiTiles.drawTiledRect(graphics, 2, 0, 0, 320, 240);
            UiTiles.drawTiledRect(graphics, 1, 60, 50, 200, 160);
            titleLabel.paint(graphics, l);
            // Anchor 17 places the image's top center at (160, 103).
            graphics.drawImage(raceImage, 160, 103, 17);
            ContainerView.paintItems(graphics, l, menuItems);
            String s = (new StringBuffer()).append(careerManager.getCompletedLevels(selectedCar)).append("/").append(careerManager.getLevelCount(selectedCar)).toString();
            TextRenderer.setColor(-1);
            // Centers icon and text on x = 110. For example, text 30 px wide with a 12 px icon
            // gives 110 - 45/2 = 88.
            int j = 110 - (TextRenderer.measure(s) + 3 + UiTiles.getButtonWidth(16)) / 2;
            UiTiles.drawButton(graphics, 16, j, 90, 0, 6);
            TextRenderer.drawText(graphics, s, j + 3 + UiTiles.getButtonWidth(16), 90, 6);
            s = (new StringBuffer()).append(careerManager.getStageScore(selectedCar)).append("/").append(careerManager.getMaxScore(selectedCar)).toString();
            j = 210 - (TextRenderer.measure(s) + 3 + UiTiles.getButtonWidth(1)) / 2;
            UiTiles.drawButton(graphics, 1, j, 90, 0, 6);
            TextRenderer.drawText(graphics, s, j + 3 + UiTiles.getButtonWidth(1), 90, 6);
            return;
        } else {
            return;
        }
    }

    public final void onPointerDragged(int i, int j) {
        if (raceImage != null) {
            if (MenuItem.pressAt(i, j, menuItems)) {
                return;
            }
        } else if ((hoveredCar = findCarAt(i, j)) != null) {
            selectedCar = hoveredCar;
            return;
        }
    }

    private CareerLocation findCarAt(int i, int j) {
        for (int k = 0; k < CareerLocation.locations.length; k++) {
            CareerLocation careerlocation;
            int l = (int) ((careerlocation = CareerLocation.locations[k]).descriptor.mapX / 2.5F) + 10;
            int i1 = 240 - (int) (careerlocation.descriptor.mapY / 2.0F) - 14;
            // Hit when within 25 px of the icon center (25² = 625). Status 3 locations cannot be
            // picked.
            if ((i - l) * (i - l) + (j - i1) * (j - i1) <= 625 && careerManager.getStatus(careerlocation) != 3) {
                return careerlocation;
            }
        }

        return null;
    }

    public final void onPointerReleased(int i, int j) {
        if (raceImage != null) {
            if (MenuItem.releaseAt(i, j, menuItems)) {
                return;
            }
        } else if (hoveredCar == null || findCarAt(i, j) != hoveredCar) {
            selectedCar = defaultCar;
            return;
        } else {
            selectCar(hoveredCar);
            return;
        }
    }

    public final void onKeyPressed(int i) {
        // -7 and -8 act as back: they close the panel if open, otherwise they leave the screen.
        if (i != -8 && i != -7) {
            if (raceImage != null) {
                if (MenuItem.handleKey(i, menuItems, true)) {
                    return;
                }
            } else if (i == 1 || i == 2) {
                int l = CareerLocation.locations.length;
                int i1 = 0;
                // If selectedCar is not found, the search starts from index 0.
                for (int k = 0; k < l; k++) {
                    if (selectedCar == CareerLocation.locations[k]) {
                        i1 = k;
                        break;
                    }
                }
                // Steps forward with wraparound to the next location whose status is not 3.
                for (int j1 = i1 + 1; i1 != j1; j1++) {
                    if (j1 >= l) {
                        j1 = 0;
                    }
                    CareerLocation careerlocation;
                    if (careerManager.getStatus(careerlocation = CareerLocation.locations[j1]) != 3) {
                        selectedCar = careerlocation;
                        return;
                    }
                }

                return;
            } else if (i == 6 || i == 5) {
                int l = CareerLocation.locations.length;
                int i1 = 0;
                for (int k = 0; k < l; k++) {
                    if (selectedCar == CareerLocation.locations[k]) {
                        i1 = k;
                        break;
                    }
                }

                // Same search backwards, wrapping from index 0 to the last.
                for (int j1 = i1 - 1; i1 != j1; j1--) {
                    if (j1 < 0) {
                        j1 = l - 1;
                    }
                    CareerLocation careerlocation;
                    if (careerManager.getStatus(careerlocation = CareerLocation.locations[j1]) != 3) {
                        selectedCar = careerlocation;
                        return;
                    }
                }

                return;
            } else if (i == 8 || i == -6) {
                // 8 and -6 open the panel for the current selection.
                selectCar(selectedCar);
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

    public final void onKeyReleased(int i) {
    }

    public final boolean isPopup() {
        return true;
    }

    public final void handle(Object obj) {
        if (obj == menuItems[0]) {
            // The selection reaches CareerLevelsScreen through its static field, which is set
            // before the screen switch.
            CareerLevelsScreen.location = selectedCar;
            Class clazz;
            GameCanvas.changeScreen(clazz = careerScreenClass == null ? (careerScreenClass = classForName("unnamed.CareerLevelsScreen")) : careerScreenClass);
            return;
        }
        if (obj == menuItems[1]) {
            GameCanvas.releaseImage(raceImage);
            MenuItem.clearFocus(menuItems, true);
            // Clearing raceImage closes the panel and returns input to the map.
            raceImage = null;
        }
    }

    private void selectCar(CareerLocation careerlocation) {
        if (careerlocation != null) {
            selectedCar = careerlocation;
            defaultCar = careerlocation;
            // For example, order 3 loads "race_3.png".
            raceImage = GameCanvas.loadImage((new StringBuffer()).append("race_").append(careerlocation.descriptor.order).append(".png").toString());
            titleLabel.setText(careerlocation.getName().toUpperCase(), true);
            menuItems[0].focus();
        }
    }

    private void drawCarIcon(Graphics graphics, int i, int j, int k) {// draw car
        // Offsets below 20 come from buttonImage, and 20 from glowImage. Anchor 3 centers the
        // region on (j, k).
        graphics.drawRegion(i < 20 ? buttonImage : glowImage, regionCoords[i], regionCoords[i + 1], regionCoords[i + 2], regionCoords[i + 3], 0, j, k, 3);
    }

    private static Class classForName(String s) {
        try {//loads a class by its name
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Rethrown as an Error, so callers need no try. A missing class fails on first use.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
