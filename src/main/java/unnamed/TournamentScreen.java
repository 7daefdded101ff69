/*
 * Shows the tournament map, lets the player pick a track by pointer or keys, and opens a detail
 * panel in which a truck and a distance are chosen before the race starts. The constructor takes
 * shared services from GameApp.registry. init loads images, builds the buttons and restores the
 * last track and distance from GameApp.settings, and release frees them again. Selection lives in
 * three fields: selectedTrack is drawn highlighted, focusedTrack is where the selection returns
 * after a cancelled drag or after leaving the back button, and hoveredTrack is the track under the
 * latest pointer drag. A non-null detailPanel means the panel is open, and that changes what
 * paint, pointer and key input do. Button presses arrive in handle, which saves the choice and
 * passes this screen to the race start call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

/**
 * Tournament map screen. Picking a track opens a detail panel with a truck carousel, three
 * distance buttons and start and close buttons.
 */
public class TournamentScreen implements Screen, Runnable, Handler {
    /**
     * Settings key for the order of the last track started. The same key with "S" appended stores
     * the index of the chosen distance button.
     */
    private static String LOCATION_KEY = "tournament_location";
    private TournamentManager tournaments;
    private lo garage;
    private RaceRewardCalculator rules;
    private dy race;
    // source rectangles (x, y, width, height) of the map icons, indexed by icon offset
    private static final byte[] regionTable = {0, 0, 22, 28, 38, 14, 10, 14, 22, 0, 12, 12, 34, 0, 14, 14, 22, 14, 14, 10, 35, 0, 26, 31};
    /**
     * Non-null exactly while the detail panel is open. It holds the header text built by
     * selectTrack.
     */
    private TextLabel detailPanel;
    /**
     * Index 0 is the previous-truck arrow, 1 starts the race, 2 closes the panel and 3 is the
     * next-truck arrow, as dispatched in handle.
     */
    private MenuItem[] panelButtons;
    private MenuItem backButton;
    private Image background;
    private Image buttonImage;
    private Image glowImage;
    private Backdrop carousel;
    /**
     * Trucks offered for the selected track's level. It is loaded when the panel opens and walked
     * by truckIndex.
     */
    private Vector trucks;
    /**
     * Position in trucks of the truck shown in the carousel. handle compares it before and after a
     * press to decide whether to refresh the carousel.
     */
    private int truckIndex;
    private TextLabel truckLabel;
    private MenuScreen menuBar;
    /**
     * One button per entry of RaceRewardCalculator.distances. The highlighted one gives the race
     * distance.
     */
    private MenuItem[] distanceButtons;
    private ByteUtil[] tracks;
    private ByteUtil selectedTrack;
    private ByteUtil hoveredTrack;
    private ByteUtil focusedTrack;
    /**
     * Which group takes arrow keys: null for the map, backButton, panelButtons or distanceButtons.
     */
    private Object focusGroup;
    /**
     * Score row texts set by selectTrack. Both are null once every turn of the track is done.
     */
    private String scoreLabel;
    private String scoreText;
    /**
     * Classes resolved by name on first use and cached, so later registry lookups skip
     * Class.forName.
     */
    private static Class tournamentManagerClass;
    private static Class truckManagerClass;
    private static Class rewardCalculatorClass;
    private static Class raceClass;
    private static Class regionTableClass;
    private static Class trackSelectScreenClass;

    public TournamentScreen() {
        Class cls;
        if (tournamentManagerClass == null) {
            cls = classForName("unnamed.TournamentManager");
            tournamentManagerClass = cls;
        } else {
            cls = tournamentManagerClass;
        }
        this.tournaments = (TournamentManager) GameApp.registry.get(cls);
        if (truckManagerClass == null) {
            cls = classForName("unnamed.lo");
            truckManagerClass = cls;
        } else {
            cls = truckManagerClass;
        }
        this.garage = (lo) GameApp.registry.get(cls);
        if (rewardCalculatorClass == null) {
            cls = classForName("unnamed.RaceRewardCalculator");
            rewardCalculatorClass = cls;
        } else {
            cls = rewardCalculatorClass;
        }
        this.rules = (RaceRewardCalculator) GameApp.registry.get(cls);
        if (raceClass == null) {
            cls = classForName("unnamed.dy");
            raceClass = cls;
        } else {
            cls = raceClass;
        }
        this.race = (dy) GameApp.registry.get(cls);
        // Only the arrays are allocated here; their buttons are created in init.
        this.panelButtons = new MenuItem[4];
        this.distanceButtons = new MenuItem[3];
    }

    @Override
    public void init() {
        this.background = GameCanvas.loadImage("/career.png");
        this.buttonImage = GameCanvas.loadImage("/carrer_btn.png");
        this.glowImage = GameCanvas.loadImage("/carrer_glow.png");
        this.menuBar = new MenuScreen(false, false);
        // The start and close buttons share a row whose bottom is at y 225.
        this.panelButtons[1] = new MenuItem(0, GameApp.strings.getString((short) 291), 80, this);
        this.panelButtons[2] = new MenuItem(0, GameApp.strings.getString((short) 642).toUpperCase(), 80, this);
        this.panelButtons[1].setPosition(70, 225 - this.panelButtons[1].height);
        this.panelButtons[2].setPosition(170, this.panelButtons[1].y);
        this.panelButtons[0] = new MenuItem(4, this);
        this.panelButtons[0].setAnchor(2);
        // The arrow is centred vertically on the start button row. For example, start y 200,
        // height 25 and arrow height 15 give 200 + (25 - 15) / 2 = 205.
        this.panelButtons[0].setPosition(20, this.panelButtons[1].y + (this.panelButtons[1].height - this.panelButtons[0].height) / 2);
        this.panelButtons[0].wideHitArea = true;
        this.panelButtons[3] = new MenuItem(4, this);
        this.panelButtons[3].setPosition(300 - this.panelButtons[3].width, this.panelButtons[0].y);
        this.panelButtons[3].wideHitArea = true;
        Class cls = regionTableClass == null ? (regionTableClass = classForName("unnamed.RegionTable")) : regionTableClass;
        this.tracks = ((RegionTable) GameApp.registry.get(cls)).regions;
        // -1 means no location was saved, and then the active truck's maximum level picks the
        // track with the matching order.
        int lastLevel = GameApp.settings.getInt(LOCATION_KEY, -1);
        int selectLevel = lastLevel >= 0 ? lastLevel : this.garage.getActiveTruck().getMaxLevel();
        for (int i = 0; i < this.tracks.length; i++) {
            if (this.tracks[i].order == selectLevel) {
                this.selectedTrack = this.tracks[i];
                this.focusedTrack = this.tracks[i];
                break;
            }
        }
        // A saved track with no trucks of its level falls back to the active truck's level.
        // lastLevel is reset so the panel does not open on its own at the end of init.
        if (lastLevel >= 0 && lo.getTrucksOfLevel(this.selectedTrack.order, false).isEmpty()) {
            lastLevel = -1;
            selectLevel = this.garage.getActiveTruck().getMaxLevel();
            for (int i = 0; i < this.tracks.length; i++) {
                if (this.tracks[i].order == selectLevel) {
                    this.selectedTrack = this.tracks[i];
                    this.focusedTrack = this.tracks[i];
                    break;
                }
            }
        }
        this.distanceButtons[0] = new MenuItem(10, this);
        this.distanceButtons[1] = new MenuItem(10, this);
        this.distanceButtons[2] = new MenuItem(10, this);
        // The buttons are placed at x 70, 135 and 200 on y 35; paint uses the same 65 pixel step
        // for their labels.
        int x = 70;
        for (int i = 0; i < 3; i++) {
            this.distanceButtons[i].setPosition(x, 35);
            x += 65;
        }
        // The stored distance index lives under "tournament_locationS" and defaults to 1. It
        // must be in 0..2.
        this.distanceButtons[GameApp.settings.getInt(new StringBuffer().append(LOCATION_KEY).append("S").toString(), 1)].highlighted = true;
        this.carousel = new Backdrop();
        this.truckLabel = new TextLabel(-1, "", 85, 60, 150);
        this.backButton = new MenuItem(0, GameApp.strings.getString((short) 87), 120, this);
        this.backButton.setPosition((320 - this.backButton.width) / 2, 230 - this.backButton.height);
        // Only a restored location opens the panel directly; otherwise the map is shown first.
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
        // Releases the panel label if it is open and clears the distance focus before the buttons
        // are disposed.
        closeDetail();
        this.carousel.release();
        this.truckLabel.release();
        ContainerView.disposeItems(this.panelButtons);
        ContainerView.disposeItems(this.distanceButtons);
        this.backButton.release();
    }

    @Override // java.lang.Runnable
    public void run() {
        // This screen is passed to the race start call in handle. Here it switches with
        // changeScreen(null) and shows string 321 with a duration argument of 2000.
        GameCanvas.changeScreen(null);
        GameCanvas.showMessage(GameApp.strings.getString((short) 321), 2000);
    }

    @Override
    public void paint(Graphics g, long time) {
        // Anchor 3 is HCENTER | VCENTER, so the background is centred on the 320 by 240 screen.
        g.drawImage(this.background, 160, 120, 3);
        for (int i = 0; i < this.tracks.length; i++) {
            ByteUtil region = this.tracks[i];
            // Map coordinates are scaled down to the screen. For example, mapX 250 and mapY 100
            // give px 110 and py 240 - 50 - 14 = 176; findTrackAt uses the same formula.
            int px = ((int) (region.mapX / 2.5f)) + 10;
            int py = 240 - ((int) (region.mapY / 2.0f)) - 14;
            drawTrackIcon(g, 0, px, py);
            if (region == this.selectedTrack) {
                drawTrackIcon(g, 20, px, py);
            }
            // The overlay is picked by star count: 1 gives offset 12, 2 gives 8, 3 gives 16, and
            // any other count keeps 4. These are offsets into regionTable.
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
        // The back button is painted before the panel, so the open panel covers it.
        this.backButton.paint(g, time);
        if (this.detailPanel != null) {
            // A tiled layer covers the whole screen, then a second tiled rectangle is inset by 10
            // pixels to frame the panel.
            UiTiles.drawTiledRect(g, 2, 0, 0, 320, 240);
            UiTiles.drawTiledRect(g, 1, 10, 10, 300, 220);
            this.detailPanel.paint(g, time);
            ContainerView.paintItems(g, time, this.panelButtons);
            if (this.carousel != null) {
                this.carousel.paint(g);
            }
            this.truckLabel.paint(g, time);
            String income = GameApp.strings.getString((short) 371);
            String value = Integer.toString(RaceRewardCalculator.calculateFinalStageBonus(this.selectedTrack.order));
            int width = TextRenderer.measure(income);
            TextRenderer.setColor(-1);
            int iconWidth = UiTiles.getButtonWidth(5) + 3;
            int textWidth = TextRenderer.measure(value);
            // The row of label, 3 pixel gap, icon plus 3 and value is centred. For example, widths
            // 100, 20 and 30 give a total of 153 and tx = (320 - 153) / 2 = 83.
            int tx = (320 - ((width + 3) + iconWidth + textWidth)) / 2;
            int ty = this.carousel.y + 5;
            TextRenderer.drawText(g, income, tx, ty, 20);
            int tx2 = tx + (width + 3);
            UiTiles.drawButton(g, 5, tx2, ty + 6, 0, 6);
            TextRenderer.drawText(g, value, tx2 + iconWidth, ty, 20);
            int width2 = TextRenderer.measure(this.scoreLabel);
            int iconWidth2 = UiTiles.getButtonWidth(3) + 3;
            int textWidth2 = TextRenderer.measure(this.scoreText);
            int tx3 = (320 - ((width2 + 3) + iconWidth2 + textWidth2)) / 2;
            // The score row sits 15 pixels below the income row and is centred the same way.
            int ty2 = ty + 15;
            TextRenderer.drawText(g, this.scoreLabel, tx3, ty2, 20);
            int tx4 = tx3 + (width2 + 3);
            UiTiles.drawButton(g, 3, tx4, ty2 + 6, 0, 6);
            TextRenderer.drawText(g, this.scoreText, tx4 + iconWidth2, ty2, 20);
            ContainerView.paintItems(g, time, this.distanceButtons);
            // Labels start 2 pixels right of the first button and are centred on its middle
            // (anchor 6 is VCENTER | LEFT), then move 65 pixels per button.
            int textX = this.distanceButtons[0].x + this.distanceButtons[0].width + 2;
            int textY = this.distanceButtons[0].y + this.distanceButtons[0].height / 2;
            TextRenderer.setColor(-1);
            for (int i = 0; i < 3; i++) {
                TextRenderer.drawText(g, dy.getStatusText(RaceRewardCalculator.distances[i]), textX, textY, 6);
                textX += 65;
            }
        }
        this.menuBar.paintScreen(g, time);
    }

    /**
     * Returns the first track in array order whose icon centre lies within 15 pixels of the point
     * (225 = 15 * 15). Tracks with a star count of 0 are never returned.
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
     * The menu bar gets the pointer first, then the detail buttons or the back button.
     * Otherwise the selection follows the track under the pointer.
     */
    @Override
    public void onPointerDragged(int x, int y) {
        if (this.menuBar.pointerPressed(x, y)) {
            return;
        }
        if (this.detailPanel != null) {
            if (MenuItem.pressAt(x, y, this.panelButtons)) {
                return;
            }
            if (MenuItem.pressAt(x, y, this.distanceButtons)) {
                return;
            }
        } else if (this.backButton.onPress(x, y)) {
            return;
        } else {
            // The track under the pointer is kept so that a release can confirm it. Dragging over
            // empty map keeps the last selectedTrack.
            this.hoveredTrack = findTrackAt(x, y);
            if (this.hoveredTrack != null) {
                this.selectedTrack = this.hoveredTrack;
            }
        }
    }

    @Override
    public void onPointerReleased(int x, int y) {
        if (this.menuBar.pointerReleased(x, y)) {
            return;
        }
        if (this.detailPanel != null) {
            if (MenuItem.releaseAt(x, y, this.panelButtons)) {
                return;
            }
            if (MenuItem.releaseAt(x, y, this.distanceButtons)) {
                return;
            }
        } else if (this.backButton.onRelease(x, y)) {
            return;
        } else {
            // The panel opens only when the pointer is released over the same track it was last
            // dragged over; otherwise the selection returns to focusedTrack.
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
        if (this.menuBar.keyPressed(keyCode)) {
            return;
        }
        // Key codes -8 and -7 act like the close button while the panel is open, and leave the
        // screen otherwise.
        if (keyCode == -8 || keyCode == -7) {
            if (this.detailPanel != null) {
                handle(this.panelButtons[2]);
                return;
            }
            GameCanvas.changeScreen(null);
            return;
        }
        if (this.detailPanel == null) {
            if (this.focusGroup == null) {
                // Keys 1 and 6 move focus from the map to the back button. The track is remembered
                // in focusedTrack and selectedTrack is cleared, so no icon is drawn highlighted.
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
                    for (int j = currentIndex + 1; currentIndex != j; j++) {
                        if (j >= this.tracks.length) {
                            j = 0;
                        }
                        ByteUtil region = this.tracks[j];
                        if (this.tournaments.getTournamentStars(region.order) != 0) {
                            this.focusedTrack = region;
                            this.selectedTrack = region;
                            return;
                        }
                    }
                    return;
                } else if (keyCode == 5) {
                    int currentIndex = 0;
                    for (int i = 0; i < this.tracks.length; i++) {
                        if (this.selectedTrack == this.tracks[i]) {
                            currentIndex = i;
                            break;
                        }
                    }
                    for (int j = currentIndex - 1; currentIndex != j; j--) {
                        if (j < 0) {
                            j = this.tracks.length - 1;
                        }
                        ByteUtil region = this.tracks[j];
                        if (this.tournaments.getTournamentStars(region.order) != 0) {
                            this.focusedTrack = region;
                            this.selectedTrack = region;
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
                // Keys 1 and 6 leave the back button and restore the remembered track selection.
                this.focusGroup = null;
                this.selectedTrack = this.focusedTrack;
                this.backButton.blur();
                return;
            } else {
                return;
            }
        } else if (this.focusGroup == this.panelButtons) {
            // Keys the row does not handle itself, other than 1 and 6, are dropped. An unhandled 1
            // or 6 moves focus down to the highlighted distance button.
            if (MenuItem.handleKey(keyCode, this.panelButtons, true) || (keyCode != 1 && keyCode != 6)) {
                return;
            }
            this.focusGroup = this.distanceButtons;
            MenuItem.clearFocus(this.panelButtons, false);
            for (int i = 0; i < this.distanceButtons.length; i++) {
                if (this.distanceButtons[i].highlighted) {
                    this.distanceButtons[i].focus();
                    return;
                }
            }
        } else if (this.focusGroup == this.distanceButtons && !MenuItem.handleKey(keyCode, this.distanceButtons, true) && (keyCode == 1 || keyCode == 6)) {
            this.focusGroup = this.panelButtons;
            MenuItem.clearFocus(this.distanceButtons, false);
            this.panelButtons[1].focus();
        }
    }

    @Override
    public boolean isPopup() {
        return true;
    }

    @Override
    public void handle(Object source) {
        // Truck arrow presses change truckIndex; the comparison at the end refreshes the carousel
        // only when it moved.
        int oldIndex = this.truckIndex;
        if (source == this.panelButtons[1]) {
            // Starting needs a ready connection. A true result from checkDailyBonus also stops the
            // start.
            if (!GameApp.connection.isReady()) {
                GameCanvas.showMessage(GameApp.strings.getString((short) 433), 2000);
                return;
            }
            if (this.menuBar.checkDailyBonus()) {
                return;
            }
            // Location and distance are saved before the race starts, so the next init reopens
            // this track.
            GameApp.settings.put(LOCATION_KEY, new Integer(this.selectedTrack.order));
            // If no distance button is highlighted, index 1 is saved.
            int distanceIndex = 1;
            int i = 0;
            while (true) {
                if (i >= 3) {
                    break;
                } else if (!this.distanceButtons[i].highlighted) {
                    i++;
                } else {
                    distanceIndex = i;
                    break;
                }
            }
            GameApp.settings.put(new StringBuffer().append(LOCATION_KEY).append("S").toString(), new Integer(distanceIndex));
            // The location kind and active truck are set before the race call, which gets the
            // tournament mode, the chosen distance, the shown truck and this screen.
            GameState.enterLocation(this.selectedTrack.kind);
            lo.setActiveTruck(this.carousel.car);
            this.race.startWithTruck(ShortValues.TOURNAMENT, getSelectedDistance(), this.carousel.car, this);
        } else if (source == this.panelButtons[2]) {
            closeDetail();
        } else if (source == this.panelButtons[0]) {
            // The previous arrow stops at index 0, disables itself there and moves focus to the
            // start button.
            int previousIndex = this.truckIndex - 1;
            if (previousIndex >= 0) {
                this.truckIndex--;
                if (this.truckIndex == 0) {
                    this.panelButtons[0].blur();
                    this.panelButtons[0].enabled = false;
                    this.panelButtons[1].focus();
                }
            }
            // Any move back leaves a truck ahead, so the next arrow is enabled again.
            this.panelButtons[3].enabled = true;
        } else if (source == this.panelButtons[3]) {
            if (this.truckIndex + 1 < this.trucks.size()) {
                this.truckIndex++;
                // On the last truck the arrow disables itself and passes focus to panelButtons[2].
                if (this.truckIndex == this.trucks.size() - 1) {
                    this.panelButtons[3].blur();
                    this.panelButtons[3].enabled = false;
                    this.panelButtons[2].focus();
                }
            }
            // Any move forward leaves a truck behind, so the previous arrow is enabled again.
            this.panelButtons[0].enabled = true;
        } else if (MenuItem.indexOf((MenuItem) source, this.distanceButtons) >= 0) {
            // Exactly one distance stays highlighted. selectTrack then refreshes the labels, and
            // keeps the carousel because the panel is already open.
            for (int i = 0; i < 3; i++) {
                this.distanceButtons[i].highlighted = false;
            }
            int index = MenuItem.indexOf((MenuItem) source, this.distanceButtons);
            this.distanceButtons[index].highlighted = true;
            selectTrack(this.selectedTrack);
        } else if (source == this.backButton) {
            // The back button switches to the track select screen and skips the carousel refresh
            // below.
            GameCanvas.changeScreen(trackSelectScreenClass == null ? (trackSelectScreenClass = classForName("unnamed.TrackSelectScreen")) : trackSelectScreenClass);
            return;
        }
        if (oldIndex != this.truckIndex) {
            this.carousel.setCar((Driver) this.trucks.elementAt(this.truckIndex));
            // The carousel is recentred horizontally at y 165 because its width depends on the
            // truck shown.
            this.carousel.setPosition((320 - this.carousel.getWidth()) / 2, 165);
            this.truckLabel.setText(this.carousel.car.getLabel(), true);
        }
    }

    /**
     * Builds the panel for a track. When the panel is already open it only rebuilds the texts, so
     * the truck choice and focus survive a distance change.
     */
    private void selectTrack(ByteUtil track) {
        if (track != null) {
            boolean refresh = this.detailPanel != null;
            this.focusedTrack = track;
            this.selectedTrack = track;
            // The turn stored for this track order and the highlighted distance decides both the
            // header and the reward.
            int turn = this.tournaments.getStage(this.selectedTrack.order, getSelectedDistance());
            // Stored values of 10 or more mean all ten turns are done; the turn then wraps to 0.
            boolean finished = turn >= 10;
            if (turn >= 10) {
                turn = 0;
            }
            // Stage names are indexed from 0, while track orders are indexed from 1.
            String trackName = TournamentManager.getStageName(this.selectedTrack.order - 1).toUpperCase();
            int trackNum = this.selectedTrack.order;
            String levelWord = GameApp.strings.getString((short) 198).toUpperCase();
            String header = new StringBuffer().append(trackName).append(" / ").append(levelWord).append(" ").append(trackNum).append(" / ").toString();
            if (!finished) {
                String turnWord = GameApp.strings.getString((short) 338);
                // Turns are shown one-based; for example, stored turn 3 appears as 4 in the header
                // and score label, while the reward uses 3.
                this.detailPanel = new TextLabel(-1, new StringBuffer().append(header).append(turnWord.toUpperCase()).append(" ").append(turn + 1).toString(), 15, 12, 300);
                this.scoreLabel = new StringBuffer().append(turnWord).append(" ").append(turn + 1).append(" ").append(GameApp.strings.getString((short) 285)).append(":").toString();
                int reward = RaceRewardCalculator.calculateStageReward(this.selectedTrack.order, turn, getSelectedDistance());
                this.scoreText = Integer.toString(reward);
            } else {
                String doneText = GameApp.strings.getString((short) 77).toUpperCase();
                this.detailPanel = new TextLabel(-1, new StringBuffer().append(header).append(doneText).toString(), 15, 12, 300);
                this.scoreLabel = null;
                this.scoreText = null;
            }
            // Only the first opening loads the trucks, starts at index 0 and focuses the start
            // button. The previous arrow starts disabled, and the next arrow is enabled only with
            // more than one truck.
            if (!refresh) {
                this.trucks = lo.getTrucksOfLevel(this.selectedTrack.order, false);
                this.truckIndex = 0;
                this.carousel.setCar((Driver) this.trucks.elementAt(this.truckIndex));
                this.carousel.setPosition((320 - this.carousel.getWidth()) / 2, 165);
                this.truckLabel.setText(this.carousel.car.getLabel(), true);
                this.focusGroup = this.panelButtons;
                MenuItem.clearFocus(this.distanceButtons, false);
                MenuItem.clearFocus(this.panelButtons, false);
                this.panelButtons[0].enabled = false;
                this.panelButtons[3].enabled = this.trucks.size() > 1;
                this.panelButtons[1].focus();
            }
        }
    }

    /**
     * After this, focusGroup is null and key input goes back to the map.
     */
    private void closeDetail() {
        if (this.detailPanel != null) {
            this.detailPanel.release();
            this.detailPanel = null;
        }
        MenuItem.clearFocus(this.distanceButtons, false);
        this.focusGroup = null;
    }

    /**
     * Returns the distance of the highlighted button, or 800 when none is highlighted or the
     * buttons do not exist yet.
     */
    private int getSelectedDistance() {
        if (this.distanceButtons != null) {
            // Index i maps to RaceRewardCalculator.distances[i], matching the labels drawn in
            // paint.
            for (int i = 0; i < 3; i++) {
                if (this.distanceButtons[i].highlighted) {
                    return RaceRewardCalculator.distances[i];
                }
            }
        }
        return 800;
    }

    private void drawTrackIcon(Graphics g, int index, int x, int y) {
        // index is an offset into regionTable, read as x, y, width and height. Offsets below 20
        // come from buttonImage and offset 20 from glowImage. Anchor 3 centres the icon on x, y.
        g.drawRegion(index < 20 ? this.buttonImage : this.glowImage, regionTable[index], regionTable[index + 1], regionTable[index + 2], regionTable[index + 3], 0, x, y, 3);
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
     * cached lookups need no try block.
     */
    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
