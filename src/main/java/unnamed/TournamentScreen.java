package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

/**
 * Tournament map screen. Picking a track opens a detail panel with a truck carousel, three
 * difficulty buttons and start and close buttons.
 */
public class TournamentScreen implements Screen, Runnable, Handler {
    private static String LOCATION_KEY = "tournament_location";
    private TournamentManager tournaments;
    private lo garage;
    private RaceRewardCalculator rules;
    private dy screenRouter;
    // source rectangles (x, y, width, height) of the map icons, indexed by icon offset
    private static final byte[] regionTable = {0, 0, 22, 28, 38, 14, 10, 14, 22, 0, 12, 12, 34, 0, 14, 14, 22, 14, 14, 10, 35, 0, 26, 31};
    private TextLabel detailPanel;
    private MenuItem[] stageButtons;
    private MenuItem backButton;
    private Image background;
    private Image buttonImage;
    private Image glowImage;
    private TruckSprite carousel;
    private Vector stageList;
    private int stageIndex;
    private TextLabel header;
    private MenuScreen inputLayer;
    private MenuItem[] difficultyButtons;
    private ByteUtil[] tracks;
    private ByteUtil selectedTrack;
    private ByteUtil hoveredTrack;
    private ByteUtil focusedTrack;
    private Object focusGroup;
    private String stageLabel;
    private String timeLabel;
    private static Class chType;
    private static Class loType;
    private static Class cjType;
    private static Class dyType;
    private static Class jlType;
    private static Class hnType;

    /**
     * Each service is looked up by a class that is loaded by name once and then cached in a static
     * field.
     */
    public TournamentScreen() {
        Class cls;
        if (chType == null) {
            cls = classForName("unnamed.TournamentManager");
            chType = cls;
        } else {
            cls = chType;
        }
        this.tournaments = (TournamentManager) GameApp.registry.get(cls);
        if (loType == null) {
            cls = classForName("unnamed.lo");
            loType = cls;
        } else {
            cls = loType;
        }
        this.garage = (lo) GameApp.registry.get(cls);
        if (cjType == null) {
            cls = classForName("unnamed.RaceRewardCalculator");
            cjType = cls;
        } else {
            cls = cjType;
        }
        this.rules = (RaceRewardCalculator) GameApp.registry.get(cls);
        if (dyType == null) {
            cls = classForName("unnamed.dy");
            dyType = cls;
        } else {
            cls = dyType;
        }
        this.screenRouter = (dy) GameApp.registry.get(cls);
        // Slots: 0 is the previous-truck arrow, 1 is start, 2 is close, 3 is the next-truck arrow.
        this.stageButtons = new MenuItem[4];
        this.difficultyButtons = new MenuItem[3];
    }

    @Override
    public void init() {
        this.background = GameCanvas.loadImage("/career.png");
        this.buttonImage = GameCanvas.loadImage("/carrer_btn.png");
        this.glowImage = GameCanvas.loadImage("/carrer_glow.png");
        this.inputLayer = new MenuScreen(false, false);
        this.stageButtons[1] = new MenuItem(0, GameApp.strings.getString((short) 291), 80, this);
        this.stageButtons[2] = new MenuItem(0, GameApp.strings.getString((short) 642).toUpperCase(), 80, this);
        // The start button's bottom edge sits at y = 225. The close button shares its row.
        this.stageButtons[1].setPosition(70, 225 - this.stageButtons[1].height);
        this.stageButtons[2].setPosition(170, this.stageButtons[1].y);
        this.stageButtons[0] = new MenuItem(4, this);
        this.stageButtons[0].setAnchor(2);
        // Centre the arrow vertically on the start button: y = start.y + (start.height -
        // arrow.height) / 2.
        this.stageButtons[0].setPosition(20, this.stageButtons[1].y + (this.stageButtons[1].height - this.stageButtons[0].height) / 2);
        this.stageButtons[0].wideHitArea = true;
        this.stageButtons[3] = new MenuItem(4, this);
        this.stageButtons[3].setPosition(300 - this.stageButtons[3].width, this.stageButtons[0].y);
        this.stageButtons[3].wideHitArea = true;
        Class cls = jlType == null ? (jlType = classForName("unnamed.RegionTable")) : jlType;
        this.tracks = ((RegionTable) GameApp.registry.get(cls)).regions;
        // -1 means no stored location. The active truck's maximum level is then used instead.
        int lastLevel = GameApp.settings.getInt(LOCATION_KEY, -1);
        int selectLevel = lastLevel >= 0 ? lastLevel : this.garage.getActiveTruck().getMaxLevel();
        for (int i = 0; i < this.tracks.length; i++) {
            if (this.tracks[i].order == selectLevel) {
                this.selectedTrack = this.tracks[i];
                this.focusedTrack = this.tracks[i];
                break;
            }
        }
        // A stored location with no trucks of its level is dropped. The selection falls back to
        // the active truck's level, and the panel does not open automatically.
        if (lastLevel >= 0 && lo.getTrucksOfLevel(this.selectedTrack.order, false).isEmpty()) {
            lastLevel = -1;
            selectLevel = this.garage.getActiveTruck().getMaxLevel();
            for (int i2 = 0; i2 < this.tracks.length; i2++) {
                if (this.tracks[i2].order == selectLevel) {
                    this.selectedTrack = this.tracks[i2];
                    this.focusedTrack = this.tracks[i2];
                    break;
                }
            }
        }
        this.difficultyButtons[0] = new MenuItem(10, this);
        this.difficultyButtons[1] = new MenuItem(10, this);
        this.difficultyButtons[2] = new MenuItem(10, this);
        int xx = 70;
        // Buttons are placed at x = 70, 135 and 200. The labels drawn in paint use the same 65 px
        // step.
        for (int i3 = 0; i3 < 3; i3++) {
            this.difficultyButtons[i3].setPosition(xx, 35);
            xx += 65;
        }
        // The stored difficulty index lives under "tournament_locationS" and defaults to 1. It
        // must be in 0..2.
        this.difficultyButtons[GameApp.settings.getInt(new StringBuffer().append(LOCATION_KEY).append("S").toString(), 1)].highlighted = true;
        this.carousel = new TruckSprite();
        this.header = new TextLabel(-1, "", 85, 60, 150);
        this.backButton = new MenuItem(0, GameApp.strings.getString((short) 87), 120, this);
        this.backButton.setPosition((320 - this.backButton.width) / 2, 230 - this.backButton.height);
        // The detail panel opens on entry only when a stored location was kept.
        if (lastLevel >= 0) {
            selectTrack(this.selectedTrack);
        }
    }

    @Override
    public void release() {
        GameCanvas.releaseImage(this.background);
        GameCanvas.releaseImage(this.buttonImage);
        GameCanvas.releaseImage(this.glowImage);
        this.buttonImage = null;
        this.glowImage = null;
        this.background = null;
        closeDetail();
        this.carousel.release();
        this.header.release();
        ContainerView.disposeItems(this.stageButtons);
        ContainerView.disposeItems(this.difficultyButtons);
        this.backButton.release();
    }

    @Override // java.lang.Runnable
    public void run() {
        // Leaves this screen and shows a message for 2000 ms.
        GameCanvas.changeScreen((Class) null);
        GameCanvas.showMessage(GameApp.strings.getString((short) 321), 2000);
    }

    @Override
    public void paint(Graphics g, long time) {
        // Anchor 3 is HCENTER|VCENTER, so the background is centred on the 320x240 screen.
        g.drawImage(this.background, 160, 120, 3);
        for (int i = 0; i < this.tracks.length; i++) {
            ByteUtil region = this.tracks[i];
            // Map to screen: px = mapX / 2.5 + 10, and y is flipped: py = 240 - mapY / 2 - 14. For
            // example, mapX 250 and mapY 100 give (110, 176). findTrackAt must use the same
            // formula.
            int px = ((int) (region.mapX / 2.5f)) + 10;
            int py = 240 - ((int) (region.mapY / 2.0f)) - 14;
            drawTrackIcon(g, 0, px, py);
            if (region == this.selectedTrack) {
                drawTrackIcon(g, 20, px, py);
            }
            // Icon offset by star count: 0 or any other value gives 4, 1 gives 12, 2 gives 8, 3
            // gives 16.
            int star = 4;
            switch (this.tournaments.getTournamentStars(region.order)) {
                case 1:
                    star = 12;
                    break;
                case 2:
                    star = 8;
                    break;
                case 3:
                    star = 16;
                    break;
            }
            drawTrackIcon(g, star, px, py - 2);
        }
        this.backButton.paint(g, time);
        if (this.detailPanel != null) {
            // The overlay covers the whole screen, then an inner panel is inset by 10 px.
            UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
            UiTiles.drawTiledRect(g, 1, 10, 10, 300, 220);
            this.detailPanel.paint(g, time);
            ContainerView.paintItems(g, time, this.stageButtons);
            if (this.carousel != null) {
                this.carousel.paint(g);
            }
            this.header.paint(g, time);
            String income = GameApp.strings.getString((short) 371);
            String value = Integer.toString(RaceRewardCalculator.calculateFinalStageBonus(this.selectedTrack.order));
            int width = TextRenderer.measure(income);
            TextRenderer.setColor(-1);
            int iconWidth = UiTiles.getButtonWidth(5) + 3;
            int textWidth = TextRenderer.measure(value);
            // Centre label, icon and value as one row with 3 px gaps: tx = (320 - (labelW + 3 +
            // iconW + 3 + valueW)) / 2.
            int tx = (320 - ((width + 3) + iconWidth + textWidth)) / 2;
            int ty = this.carousel.y + 5;
            TextRenderer.drawText(g, income, tx, ty, 20);
            int tx2 = tx + (width + 3);
            UiTiles.drawButton(g, 5, tx2, ty + 6, 0, 6);
            TextRenderer.drawText(g, value, tx2 + iconWidth, ty, 20);
            int width2 = TextRenderer.measure(this.stageLabel);
            int iconWidth2 = UiTiles.getButtonWidth(3) + 3;
            int textWidth2 = TextRenderer.measure(this.timeLabel);
            int tx3 = (320 - ((width2 + 3) + iconWidth2 + textWidth2)) / 2;
            int ty2 = ty + 15;
            TextRenderer.drawText(g, this.stageLabel, tx3, ty2, 20);
            int tx4 = tx3 + (width2 + 3);
            UiTiles.drawButton(g, 3, tx4, ty2 + 6, 0, 6);
            TextRenderer.drawText(g, this.timeLabel, tx4 + iconWidth2, ty2, 20);
            ContainerView.paintItems(g, time, this.difficultyButtons);
            int textX = this.difficultyButtons[0].x + this.difficultyButtons[0].width + 2;
            int textY = this.difficultyButtons[0].y + this.difficultyButtons[0].height / 2;
            TextRenderer.setColor(-1);
            for (int i2 = 0; i2 < 3; i2++) {
                TextRenderer.drawText(g, dy.getStatusText(RaceRewardCalculator.distances[i2]), textX, textY, 6);
                textX += 65;
            }
        }
        this.inputLayer.paintScreen(g, time);
    }

    /**
     * Hit radius is 15 px (225 = 15 squared). Tracks with zero stars cannot be hit. The first
     * match in array order wins.
     */
    private ByteUtil findTrackAt(int x, int y) {
        for (int i = 0; i < this.tracks.length; i++) {
            ByteUtil region = this.tracks[i];
            int px = ((int) (region.mapX / 2.5f)) + 10;
            int py = 240 - ((int) (region.mapY / 2.0f)) - 14;
            if ((x - px) * (x - px) + (y - py) * (y - py) <= 225 && this.tournaments.getTournamentStars(region.order) != 0) {
                return region;
            }
        }
        return null;
    }

    /**
     * The input layer gets the pointer first, then the detail buttons or the back button.
     * Otherwise the selection follows the track under the pointer.
     */
    @Override
    public void onPointerDragged(int x, int y) {
        if (this.inputLayer.pointerPressed(x, y)) {
            return;
        }
        if (this.detailPanel != null) {
            if (MenuItem.pressAt(x, y, this.stageButtons)) {
                return;
            }
            if (MenuItem.pressAt(x, y, this.difficultyButtons)) {
                return;
            }
        } else if (this.backButton.onPress(x, y)) {
            return;
        } else {
            this.hoveredTrack = findTrackAt(x, y);
            if (this.hoveredTrack != null) {
                this.selectedTrack = this.hoveredTrack;
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.inputLayer.pointerReleased(x, y)) {
            return;
        }
        if (this.detailPanel != null) {
            if (MenuItem.releaseAt(x, y, this.stageButtons)) {
                return;
            }
            if (MenuItem.releaseAt(x, y, this.difficultyButtons)) {
                return;
            }
        } else if (this.backButton.onRelease(x, y)) {
            return;
        } else {
            // A track opens only if the release lands on the same track as the press. Otherwise
            // the selection reverts to the focused track.
            if (this.hoveredTrack == null || findTrackAt(x, y) != this.hoveredTrack) {
                this.selectedTrack = this.focusedTrack;
                return;
            } else {
                selectTrack(this.hoveredTrack);
                return;
            }
        }
    }

    @Override
    public void onKeyReleased(int keyCode) {
    }

    @Override
    public void onKeyPressed(int keyCode) {
        if (this.inputLayer.keyPressed(keyCode)) {
            return;
        }
        // Keys -7 and -8 act like the close button while the panel is open. Otherwise they leave
        // the screen.
        if (keyCode == -8 || keyCode == -7) {
            if (this.detailPanel != null) {
                handle(this.stageButtons[2]);
                return;
            }
            GameCanvas.changeScreen((Class) null);
            return;
        }
        if (this.detailPanel == null) {
            if (this.focusGroup == null) {
                // Focus moves to the back button. The track is remembered in focusedTrack and
                // selectedTrack is cleared, so no track is drawn selected.
                if (keyCode == 1 || keyCode == 6) {
                    this.focusedTrack = this.selectedTrack;
                    this.selectedTrack = null;
                    this.focusGroup = this.backButton;
                    this.backButton.focus();
                    return;
                } else if (keyCode == 8 || keyCode == -7) {
                    selectTrack(this.selectedTrack);
                    return;
                } else if (keyCode == 2) {
                    int currentIndex = 0;
                    for (int i = 0; i < this.tracks.length; i++) {
                        if (this.selectedTrack == this.tracks[i]) {
                            currentIndex = i;
                            break;
                        }
                    }
                    for (int i2 = currentIndex + 1; currentIndex != i2; i2++) {
                        if (i2 >= this.tracks.length) {
                            i2 = 0;
                        }
                        ByteUtil region = this.tracks[i2];
                        if (this.tournaments.getTournamentStars(region.order) != 0) {
                            this.focusedTrack = region;
                            this.selectedTrack = region;
                            return;
                        }
                    }
                    return;
                } else if (keyCode == 5) {
                    int currentIndex2 = 0;
                    for (int i3 = 0; i3 < this.tracks.length; i3++) {
                        if (this.selectedTrack == this.tracks[i3]) {
                            currentIndex2 = i3;
                            break;
                        }
                    }
                    for (int i4 = currentIndex2 - 1; currentIndex2 != i4; i4--) {
                        if (i4 < 0) {
                            i4 = this.tracks.length - 1;
                        }
                        ByteUtil region2 = this.tracks[i4];
                        if (this.tournaments.getTournamentStars(region2.order) != 0) {
                            this.focusedTrack = region2;
                            this.selectedTrack = region2;
                            return;
                        }
                    }
                    return;
                } else {
                    return;
                }
            } else if (keyCode == 8 || keyCode == -7) {
                this.backButton.activate();
                return;
            } else if (keyCode == 6 || keyCode == 1) {
                this.focusGroup = null;
                this.selectedTrack = this.focusedTrack;
                this.backButton.blur();
                return;
            } else {
                return;
            }
        } else if (this.focusGroup == this.stageButtons) {
            if (MenuItem.handleKey(keyCode, this.stageButtons, true) || (keyCode != 1 && keyCode != 6)) {
                return;
            }
            this.focusGroup = this.difficultyButtons;
            MenuItem.clearFocus(this.stageButtons, false);
            for (int i5 = 0; i5 < this.difficultyButtons.length; i5++) {
                if (this.difficultyButtons[i5].highlighted) {
                    this.difficultyButtons[i5].focus();
                    return;
                }
            }
        } else if (this.focusGroup == this.difficultyButtons && !MenuItem.handleKey(keyCode, this.difficultyButtons, true) && (keyCode == 1 || keyCode == 6)) {
            this.focusGroup = this.stageButtons;
            MenuItem.clearFocus(this.difficultyButtons, false);
            this.stageButtons[1].focus();
        }
    }

    @Override
    public boolean isPopup() {
        return true;
    }

    @Override
    public void handle(Object obj) {
        // The carousel is rebuilt only when the truck index actually changed.
        int oldIndex = this.stageIndex;
        if (obj == this.stageButtons[1]) {
            // Start is refused until resources are ready. A pending daily bonus also consumes the
            // tap.
            if (!GameApp.connection.isReady()) {
                GameCanvas.showMessage(GameApp.strings.getString((short) 433), 2000);
                return;
            }
            if (this.inputLayer.checkDailyBonus()) {
                return;
            }
            // Location and difficulty are saved before the race starts, so the next init reopens
            // this track.
            GameApp.settings.put(LOCATION_KEY, new Integer(this.selectedTrack.order));
            int selectedLevel = 1;
            int i = 0;
            while (true) {
                if (i >= 3) {
                    break;
                } else if (!this.difficultyButtons[i].highlighted) {
                    i++;
                } else {
                    selectedLevel = i;
                    break;
                }
            }
            GameApp.settings.put(new StringBuffer().append(LOCATION_KEY).append("S").toString(), new Integer(selectedLevel));
            GameState.enterLocation(this.selectedTrack.kind);
            lo.setActiveTruck(this.carousel.car);
            this.screenRouter.startWithTruck(ShortValues.TOURNAMENT, getSelectedDifficulty(), this.carousel.car, this);
        } else if (obj == this.stageButtons[2]) {
            closeDetail();
        } else if (obj == this.stageButtons[0]) {
            // At index 0 the arrow disables itself and passes focus to start, so focus never rests
            // on a disabled button.
            int i2 = this.stageIndex - 1;
            if (i2 >= 0) {
                this.stageIndex--;
                if (this.stageIndex == 0) {
                    this.stageButtons[0].blur();
                    this.stageButtons[0].enabled = false;
                    this.stageButtons[1].focus();
                }
            }
            this.stageButtons[3].enabled = true;
        } else if (obj == this.stageButtons[3]) {
            if (this.stageIndex + 1 < this.stageList.size()) {
                this.stageIndex++;
                // On the last truck the arrow disables itself and passes focus to stageButtons[2].
                if (this.stageIndex == this.stageList.size() - 1) {
                    this.stageButtons[3].blur();
                    this.stageButtons[3].enabled = false;
                    this.stageButtons[2].focus();
                }
            }
            this.stageButtons[0].enabled = true;
        } else if (MenuItem.indexOf((MenuItem) obj, this.difficultyButtons) >= 0) {
            // Exactly one difficulty stays highlighted. selectTrack then refreshes the labels, and
            // keeps the carousel because the panel is already open.
            for (int i3 = 0; i3 < 3; i3++) {
                this.difficultyButtons[i3].highlighted = false;
            }
            int idx = MenuItem.indexOf((MenuItem) obj, this.difficultyButtons);
            this.difficultyButtons[idx].highlighted = true;
            selectTrack(this.selectedTrack);
        } else if (obj == this.backButton) {
            GameCanvas.changeScreen(hnType == null ? (hnType = classForName("unnamed.TrackSelectScreen")) : hnType);
            return;
        }
        if (oldIndex != this.stageIndex) {
            this.carousel.setCar((Driver) this.stageList.elementAt(this.stageIndex));
            this.carousel.setPosition((320 - this.carousel.getWidth()) / 2, 165);
            this.header.setText(this.carousel.car.getLabel(), true);
        }
    }

    /**
     * Opens the detail panel, or refreshes its texts if it is already open. On a refresh the truck
     * list, index and focus are kept.
     */
    private void selectTrack(ByteUtil track) {
        if (track != null) {
            boolean refresh = this.detailPanel != null;
            this.focusedTrack = track;
            this.selectedTrack = track;
            int turn = this.tournaments.getStage(this.selectedTrack.order, getSelectedDifficulty());
            // Stored values of 10 or more mean all ten turns are done; the turn then wraps to 0.
            boolean finished = turn >= 10;
            if (turn >= 10) {
                turn = 0;
            }
            String trackName = TournamentManager.getStageName(this.selectedTrack.order - 1).toUpperCase();
            int trackNum = this.selectedTrack.order;
            String p1 = GameApp.strings.getString((short) 198).toUpperCase();
            String header = new StringBuffer().append(trackName).append(" / ").append(p1).append(" ").append(trackNum).append(" / ").toString();
            if (!finished) {
                String p12 = GameApp.strings.getString((short) 338);
                // The turn is shown 1-based, so a stored 0 reads as 1.
                this.detailPanel = new TextLabel(-1, new StringBuffer().append(header).append(p12.toUpperCase()).append(" ").append(turn + 1).toString(), 15, 12, 300);
                this.stageLabel = new StringBuffer().append(p12).append(" ").append(turn + 1).append(" ").append(GameApp.strings.getString((short) 285)).append(":").toString();
                int p2 = RaceRewardCalculator.calculateStageReward(this.selectedTrack.order, turn, getSelectedDifficulty());
                this.timeLabel = Integer.toString(p2);
            } else {
                String p13 = GameApp.strings.getString((short) 77).toUpperCase();
                this.detailPanel = new TextLabel(-1, new StringBuffer().append(header).append(p13).toString(), 15, 12, 300);
                this.stageLabel = null;
                this.timeLabel = null;
            }
            if (!refresh) {
                // There must be at least one truck of this level, because elementAt(0) throws on
                // an empty list.
                this.stageList = lo.getTrucksOfLevel(this.selectedTrack.order, false);
                this.stageIndex = 0;
                this.carousel.setCar((Driver) this.stageList.elementAt(this.stageIndex));
                this.carousel.setPosition((320 - this.carousel.getWidth()) / 2, 165);
                this.header.setText(this.carousel.car.getLabel(), true);
                this.focusGroup = this.stageButtons;
                MenuItem.clearFocus(this.difficultyButtons, false);
                MenuItem.clearFocus(this.stageButtons, false);
                this.stageButtons[0].enabled = false;
                // The next arrow is enabled only when there is more than one truck.
                this.stageButtons[3].enabled = this.stageList.size() > 1;
                this.stageButtons[1].focus();
            }
        }
    }

    /**
     * Back to the map. A null focusGroup means the map has key focus.
     */
    private void closeDetail() {
        if (this.detailPanel != null) {
            this.detailPanel.release();
            this.detailPanel = null;
        }
        MenuItem.clearFocus(this.difficultyButtons, false);
        this.focusGroup = null;
    }

    /**
     * Returns the distance of the highlighted difficulty, or 800 when none is highlighted or the
     * buttons do not exist yet.
     */
    private int getSelectedDifficulty() {
        if (this.difficultyButtons != null) {
            for (int i = 0; i < 3; i++) {
                if (this.difficultyButtons[i].highlighted) {
                    return RaceRewardCalculator.distances[i];
                }
            }
        }
        return 800;
    }

    private void drawTrackIcon(Graphics g, int index, int x, int y) {
        // index is the offset of a 4-byte rectangle and must be a multiple of 4 up to 20. Offsets
        // below 20 read from buttonImage, 20 from glowImage. Anchor 3 centres the region on (x,
        // y).
        g.drawRegion(index < 20 ? this.buttonImage : this.glowImage, regionTable[index], regionTable[index + 1], regionTable[index + 2], regionTable[index + 3], 0, x, y, 3);
    }

    private static Class classForName(String x) {
        try {
            return Class.forName(x);
        } catch (ClassNotFoundException ex) {
            // The checked exception is rethrown as an error, so callers need no try.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
