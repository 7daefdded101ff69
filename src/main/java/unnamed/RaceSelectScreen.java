/*
 * Runs the race-selection screen: a grid of six region buttons drawn over a background, and once
 * one is chosen, a panel for that race kind with optional distance buttons, a prize row, info text
 * and action buttons. Pointer and key events move selectedIndex over the grid, and confirming
 * calls handle(null), which turns selectedIndex into mode and lets setupMode() build the panel.
 * Later calls to handle(item) react to distance buttons, action buttons and popup buttons; action
 * buttons call clearMode() and then start a race, open a popup or leave through exitTo(). mode,
 * selectedIndex, focus and popup are the state shared by painting, input and handling, and init()
 * must run before paint or input because it converts the button coordinates and loads the images.
 * The grid selection is written to the "CurrentRace" setting, and init() reads it back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

/**
 * Screen for selecting a race style (tournament, face to face, blind, timed, quick).
 */

public class RaceSelectScreen implements Screen, Runnable, Handler
{
    /**
     * Looked up from GameApp.registry; getPrize() reads its active truck's max level.
     */
    private lo player;

    /**
     * Receives the start and startWithTruck calls that handle() makes once a race kind is
     * confirmed.
     */
    private dy race;

    /**
     * remainingMillis() decides whether a timed race starts at once or shows the waiting notice,
     * and getRaceNumber() is appended to the timed title.
     */
    private RaceTimer raceTimer;

    /**
     * isUnlocked() sets blindRaceUnlocked in init(), and getCurrentIndex() numbers the blind race
     * title.
     */
    private CareerProgress careerProgress;

    /**
     * Gives the career panel its first incomplete location, that location's next level and its
     * status.
     */
    private hd careerManager;

    private Image background;    // screen's background image

    private Image raceButton;    // image for race select buttons

    private Image raceButtonSelected;    // icon for selected race

    private MenuScreen menuBar;    // top-level menu part

    /**
     * 0 means the grid is showing with no panel. Values 1 to 6 come from selectedIndex / 2 + 1 and
     * pick the case in setupMode(), paint() and handle(): 1 career, 2 tournament, 3 quick, 4
     * timed, 5 blind, 6 face to face.
     */
    private int mode;    // selected game mode

    /**
     * When false, offset 8 (mode 5) is skipped in painting, in both hit tests and in key moves,
     * and init() drops a saved selection that points at it.
     */
    private boolean blindRaceUnlocked;    // true if the blind race button is available

    private Image modeImage;    // image for currently selected mode

    private String title;    // selected mode name

    private String moneyText;    // money prize

    private String nitroText;    // nitro prize

    private String fuelText;    // fuel prize

    /**
     * Built only for quick, timed and face to face, and null in the other modes. The highlighted
     * button picks the distance in getSelectedDistance().
     */
    private MenuItem[] modeButtons;    // options, if a mode has options

    /**
     * In mode 6, index 1 starts the race and index 0 leads to FaceToFaceScreen. In every other
     * mode, index 0 starts and index 1 returns.
     */
    private MenuItem[] actionButtons;    // action buttons (race, return, etc.)

    private Vector infoLines;    // additional info, word wrapped to box size

    private TextLabel messageBox;    // timed race waiting-time notice

    private TextLabel headerBox;    // career opponent's header

    /**
     * Holds menuBar, actionButtons or modeButtons. onKeyPressed() compares it by identity to
     * decide which group a key moves through.
     */
    private Object focus;    // object with current focus

    /**
     * -1 is the offer to race before the timer runs out, 4 the blind intro and 5 the career intro.
     * handle() reads it when a popup button is pressed.
     */
    private int popupType;    // type of popup

    private InfoBubble popup;    // currently active popup

    private MenuItem confirmButton;    // popup's confirm button

    private MenuItem cancelButton;    // popup's cancel button

    /**
     * An even offset into buttonPositions (0 to 10), not a button number, so offset 6 is the
     * fourth button. It is -1 after a missed tap or when the menu bar takes focus.
     */
    private int selectedIndex;    // selected game mode button

    private int[] buttonPositions;    // region buttons coordinates (x, y, x, y, ...)

    /**
     * Each pair is the top-left corner of a 50x50 cell in race_btn.png.
     */
    private int[] buttonSources;    // button image coordinates for selected/unselected

    /**
     * Creates a new <code>RaceSelectScreen</code> object.
     */
    public RaceSelectScreen()
    {
        // Each shared object is fetched from GameApp.registry with its class as the key.
        player = (lo)GameApp.registry.get(lo.class);
        race = (dy)GameApp.registry.get(dy.class);
        raceTimer = (RaceTimer)GameApp.registry.get(RaceTimer.class);
        careerProgress = (CareerProgress)GameApp.registry.get(CareerProgress.class);
        careerManager = (hd)GameApp.registry.get(hd.class);
        // Offsets from the screen centre; init() turns them into screen coordinates.
        buttonPositions = new int[]
            {
                -98, -41,        // Career
                -14, -33,        // Tournament
                94, -22,        // Quick
                -82, 62,        // Timed
                12, 50,        // Blind
                101, 62        // Face to Face
            };
        buttonSources = new int[]
            {
                0, 0,            // Career
                50, 0,        // Tournament
                0, 50,        // Quick
                50, 50,    // Timed
                100, 50,    // Blind
                100, 0            // Face to Face
            };
        // Stays true only until init() reads careerProgress.
        blindRaceUnlocked = true;
    }

    /** Initializes menu. */
    final public void init()
    {
        UiTiles.loadButtons();
        // Converts the centre-relative offsets in place to absolute coordinates on the 320x240
        // screen. For example, Career's (-98, -41) becomes (62, 79). Each call adds (160, 120)
        // again.
        for (int i = 0; i < buttonPositions.length; i += 2)
        {
            buttonPositions[i] += 160;
            buttonPositions[i + 1] += 120;
        }
        // These three images are released again in release().
        background = GameCanvas.loadImage("race.png");
        raceButton = GameCanvas.loadImage("race_btn.png");
        raceButtonSelected = GameCanvas.loadImage("race_btn_select.png");
        menuBar = new MenuScreen(false, true);
        blindRaceUnlocked = careerProgress.isUnlocked();
        // The career intro is shown at most once, and only when no race has been run yet. The flag
        // is stored before the popup opens so later visits skip it.
        if (!GameApp.settings.getBoolean("career_popup", false) &&
            Counter.racesRun.getValue() == 0)
        {
            GameApp.settings.put("career_popup", Boolean.TRUE);
            openPopup(5);
        }
        // Brings back the last grid selection, with 0 (career) when none is saved.
        selectedIndex = GameApp.settings.getInt("CurrentRace", 0);
        // A saved offset of 8 means the blind button, so a locked blind race falls back to career.
        if (selectedIndex / 2 + 1 == 5 && !blindRaceUnlocked)
            selectedIndex = 0;
    }

    /** Disposes resources. */
    final public void release()
    {
        GameCanvas.releaseImage(background);
        GameCanvas.releaseImage(raceButton);
        GameCanvas.releaseImage(raceButtonSelected);
        background = null;
        menuBar.releaseButtons();
    }

    /**
     * Paints all menu items.
     *
     * @param g MIDP graphics
     */
    final public void paint(Graphics g, long currentTime)
    {
        // Anchor 3 is HCENTER | VCENTER in MIDP, so each image is centred on the given point, here
        // the screen centre.
        g.drawImage(background, 160, 120, 3);
        menuBar.paintHud(g, currentTime);
        // Each button is its 50x50 sprite cell centred on its position. Comparing i with
        // selectedIndex works because both are even offsets.
        for (int i = 0; i < buttonPositions.length; i += 2)
        {
            if (i / 2 + 1 == 5 && !blindRaceUnlocked)
                continue;
            g.drawRegion(raceButton, buttonSources[i], buttonSources[i + 1], 50, 50, 0,
                buttonPositions[i], buttonPositions[i + 1], 3);
            if (i == selectedIndex)
                g.drawImage(raceButtonSelected, buttonPositions[i], buttonPositions[i + 1], 3);
        }
        // The face-to-face panel is wider (x 40, width 240) than the others (x 60, width 200) so
        // its three action buttons fit.
        if (mode != 0)
        {
            // draw the panel, depending on the mode
            if (mode == 6)
                UiTiles.drawTiledRect(g, 1, 40, 40, 240, 190);
            else
                UiTiles.drawTiledRect(g, 1, 60, 40, 200, 190);

            // Colours are ARGB, so this is opaque yellow.
            TextRenderer.setColor(0xffffff00);
            TextRenderer.drawText(g, title.toUpperCase(), 160, 45,
                Graphics.TOP | Graphics.HCENTER);
            ContainerView.paintItems(g, currentTime, modeButtons);
            if (modeButtons != null)
            {
                // One distance label sits right of each distance button, 65 px apart, which
                // matches the spacing setupMode() uses from x 70.
                int startX = modeButtons[0].x + modeButtons[0].width + 2;
                int y = modeButtons[0].y + modeButtons[0].height / 2;
                TextRenderer.setColor(0xffffffff);
                for (int i = 0; i < 3; i++, startX += 65)
                    TextRenderer.drawText(g, dy.getStatusText(RaceRewardCalculator.distances[i]),
                        startX, y, Graphics.VCENTER | Graphics.LEFT);
            }

            if (modeImage != null)
                g.drawImage(modeImage, 160, 93, Graphics.TOP |
                    Graphics.HCENTER);
            if (headerBox != null)
                headerBox.paint(g, currentTime);

            // The tournament panel has no prize row.
            if (mode != 2)
            {
                String prize = GameApp.strings.getString((short) 308) + ":";
                // A null text gives width 0, and a width of 0 also skips that value's drawing
                // block below.
                int moneyW = (moneyText == null) ? 0 :
                    TextRenderer.measure(moneyText) + UiTiles.getButtonWidth(3) + 8;
                int nitroW = (nitroText == null) ? 0 :
                    TextRenderer.measure(nitroText) + UiTiles.getButtonWidth(8) + 8;
                int fuelW = (fuelText == null) ? 0 :
                    TextRenderer.measure(fuelText) + UiTiles.getButtonWidth(5) + 8;
                // The prize row is centred on the 320 px wide screen. For example, widths of 40
                // and 30 with no third value start at (320 - 70) / 2 = 125. Each width allows for
                // the icon plus 8 px of spacing.
                int startX = (320 - (moneyW + nitroW + fuelW)) / 2;
                // Without a mode image the prize row moves up from y 170 to 144.
                int y = (modeImage == null) ? 144 : 170;
                TextRenderer.setColor(0xff00ff00);
                if (moneyW != 0)
                {
                    TextRenderer.drawText(g, prize, 160, y,
                        Graphics.TOP | Graphics.HCENTER);
                    // The value row sits one 13 px text line below the prize label.
                    y += 13;
                    TextRenderer.setColor(0xffffffff);
                    // Each icon is drawn left of its text. For example, with startX 125 and an
                    // icon 12 px wide, startX becomes 139, the text starts at 141 and the icon at
                    // 137.
                    startX += UiTiles.getButtonWidth(3) + 2;
                    TextRenderer.drawText(g, moneyText, startX + 2, y, Graphics.TOP | 
                        Graphics.LEFT);
                    UiTiles.drawButton(g, 3, startX - 2, y + 6, 0, 10);
                }
                if (nitroW != 0)
                {
                    // Takes off the money icon offset added above, then adds the whole money block
                    // and this icon. With the numbers above and moneyW 40, this gives 125 + 40
                    // plus the nitro icon width and 2.
                    startX -= UiTiles.getButtonWidth(3) + 2;
                    startX += moneyW + UiTiles.getButtonWidth(8) + 2;
                    TextRenderer.drawText(g, nitroText, startX + 2, y, Graphics.TOP |
                        Graphics.LEFT);
                    UiTiles.drawButton(g, 8, startX - 2, y + 6, 0, 10);
                }
                if (fuelW != 0)
                {
                    // Same walk as for nitro: the nitro icon offset is taken off, then the nitro
                    // block and the fuel icon are added.
                    startX -= UiTiles.getButtonWidth(8) + 2;
                    startX += nitroW + UiTiles.getButtonWidth(5) + 2;
                    TextRenderer.drawText(g, fuelText, startX + 2, y, Graphics.TOP |
                        Graphics.LEFT);
                    UiTiles.drawButton(g, 5, startX - 2, y + 6, 0, 10);
                }
            }

            ContainerView.paintItems(g, currentTime, actionButtons);
            // Info lines start three 13 px lines below the distance buttons when there are any.
            // Otherwise they go under the mode image, which the tournament panel (the only one
            // with info lines and no distance buttons) always loads.
            if (infoLines != null)
            {
                TextRenderer.setColor(0xffffffff);
                if (modeButtons != null)
                {
                    for (int i = 0; i < infoLines.size(); i++)
                        TextRenderer.drawText(g, (String)infoLines.elementAt(i),
                            160, modeButtons[0].y + 13 * (3 + i),
                            Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    for (int i = 0; i < infoLines.size(); i++)
                        TextRenderer.drawText(g, (String)infoLines.elementAt(i),
                            160, 98 + modeImage.getHeight() +
                            i * 13, Graphics.TOP | Graphics.HCENTER);
                }
            }

            // The notice exists only in the timed panel, and only when the timer was running at
            // setup. The minutes are worked out again on every paint.
            if (messageBox != null)
            {
                int time = (int) raceTimer.remainingMillis() / 1000;
                int minutes = time / 60;
                // Under a full minute, the notice goes away and the start button gets its label.
                // For example, 59999 ms left gives 59 s and 0 minutes.
                if (minutes == 0)
                {
                    messageBox.release();
                    messageBox = null;
                    actionButtons[0].setText(GameApp.strings.getString((short) 291));
                }
                else
                {
                    messageBox.setText(FormatBuilder.getInstance().begin(
                        GameApp.strings.getString((short) 247)).addArg(
                        Integer.toString(minutes)).toString(), false);
                    messageBox.paint(g, currentTime);

                    // cost of racing without waiting
                    String timeText = Integer.toString(5);
                    // The icon, a 5 px gap and the text are centred as one block inside the start
                    // button.
                    int timerW = TextRenderer.measure(timeText) + UiTiles.getButtonWidth(
                        5) + 5;
                    int y = actionButtons[0].y + actionButtons[0].height / 2;
                    int x = actionButtons[0].x + (actionButtons[0].width - timerW) / 2;
                    UiTiles.drawButton(g, 5, x, y, 0, 6);
                    x += UiTiles.getButtonWidth(5) + 5;
                    TextRenderer.setColor(0xffffffff);
                    TextRenderer.drawText(g, timeText, x, y, Graphics.VCENTER | Graphics.LEFT);
                }
            }

            // Only the blind panel draws this extra line, at y 71.
            if (mode == 5)
            {
                TextRenderer.setColor(0xffffffff);
                TextRenderer.drawText(g, GameApp.strings.getString((short) 96),
                    160, 71, Graphics.VCENTER | Graphics.HCENTER);
            }
        }

        // The popup is drawn over the panel, and the menu bar's screen layer is drawn last so it
        // stays on top.
        if (popup != null)
            popup.paint(g, currentTime);
        menuBar.paintScreen(g, currentTime);
    }

    /** Pointer pressed event. */
    final public void onPointerDragged(int px, int py)
    {
        // menu has been opened
        if (popup != null)
            popup.pressAt(px, py);
        else if (!menuBar.pointerPressed(px, py))     // check menu bar
        {
            // On the grid, a press selects the first button whose 60x60 square (±30 px around its
            // centre) holds the point. A press anywhere else clears the selection.
            if (mode == 0)
            {
                for (int i = 0; i < buttonPositions.length; i += 2)
                {
                    if (i / 2 + 1 == 5 && !blindRaceUnlocked)
                        continue;
                    if (px >= buttonPositions[i] - 30 && px <= buttonPositions[i] + 30 &&
                        py >= buttonPositions[i + 1] - 30 && py <= buttonPositions[i + 1] + 30)
                    {
                        selectedIndex = i;    // select region
                        return;
                    }
                }
                selectedIndex = -1;
            }
            else
            {
                // In a panel, action buttons are tried first, and distance buttons only get the
                // press when no action button took it.
                if (!MenuItem.pressAt(px, py, actionButtons))
                    MenuItem.pressAt(px, py, modeButtons);
            }
        }
    }

    /** Pointer released event. */
    final public void onPointerReleased(int px, int py)
    {
        // menu has been opened
        if (popup != null)
            popup.releaseAt(px, py);
        else if (!menuBar.pointerReleased(px, py))     // check menu bar
        {
            // A release starts a mode only when it lands on the same button the press selected, so
            // sliding off a button cancels it.
            if (mode == 0)
            {
                for (int i = 0; i < buttonPositions.length; i += 2)
                {
                    if (i / 2 + 1 == 5 && !blindRaceUnlocked)
                        continue;
                    if (px >= buttonPositions[i] - 30 && px <= buttonPositions[i] + 30 &&
                        py >= buttonPositions[i + 1] - 30 && py <= buttonPositions[i + 1] + 30 &&
                        selectedIndex == i)
                    {
                        handle(null);
                        return;
                    }
                }
                selectedIndex = -1;
            }
            else
            {
                if (!MenuItem.releaseAt(px, py, actionButtons))
                    MenuItem.releaseAt(px, py, modeButtons);
            }
        }
    }

    /** Key released event. */
    final public void onKeyReleased(int keyCode)
    {
    }

    /** Key pressed event. */
    final public void onKeyPressed(int keyCode)
    {
        // An open popup takes every key.
        if (popup != null)
        {
            popup.handleKey(keyCode);
            return;
        }

        // The visibility is read before keyPressed() runs because that call may change it, and the
        // up and down branches below need the state from before the key.
        boolean wasMenu = menuBar.isVisible();
        if (menuBar.keyPressed(keyCode))
            return;

        // special handling
        switch (keyCode)
        {
            // These two codes close an open panel back to the grid, or leave the screen when the
            // grid is showing.
            case -8:
            case -7:
                // back to list of games
                if (mode != 0)
                {
                    mode = 0;
                    clearMode();
                }
                else
                    exitTo(null);
                return;
        }

        if (mode == 0)    // main race screen
        {
            // Confirming on the grid turns selectedIndex into a mode through handle(null).
            if (keyCode == 8 || keyCode == -6)
                handle(null);
            else if (keyCode == 2)
            {
                // select upper region button
                selectedIndex -= 2;
                if (selectedIndex == -2)
                    selectedIndex = 4;
                else if (selectedIndex == 4)
                    selectedIndex = 10;
                else if (selectedIndex / 2 + 1 == 5 && !blindRaceUnlocked)
                    selectedIndex -= 2;
            }
            else if (keyCode == 5)
            {
                // select lower region button
                selectedIndex += 2;
                if (selectedIndex == 12)
                    selectedIndex = 6;
                else if (selectedIndex == 6)
                    selectedIndex = 0;
                else if (selectedIndex / 2 + 1 == 5 && !blindRaceUnlocked)
                    selectedIndex += 2;
            }
            else if (keyCode == 1)
            {
                if (wasMenu)
                {
                    selectedIndex = 10;
                    return;
                }
                selectedIndex -= 6;
                if (selectedIndex < 0)
                {
                    selectedIndex = -1;
                    menuBar.setVisible(true);
                }
            }
            else if (keyCode == 6)
            {
                if (wasMenu)
                {
                    selectedIndex = 4;
                    return;
                }
                selectedIndex += 6;
                if (selectedIndex > 10)
                {
                    selectedIndex = -1;
                    menuBar.setVisible(true);
                }
                else if (selectedIndex / 2 + 1 == 5 && !blindRaceUnlocked)
                    selectedIndex -= 2;
            }
        }
        else    // sub-mode is active
        {
            // The panel's focus moves through three vertical groups: menu bar, distance buttons at
            // y 63, action buttons at the bottom. A panel with no distance buttons skips that
            // group.
            if (focus == menuBar)
            {
                if (keyCode == 1)
                    focus = actionButtons;
                else if (keyCode == 6)
                    focus = modeButtons == null ? actionButtons : modeButtons;
                // Focus is given to the item that is marked focused in the newly chosen group.
                MenuItem.findFocused((MenuItem[])focus).focus();
            }
            else if (focus == actionButtons)
            {
                // move focus within the buttons
                if (MenuItem.handleKey(keyCode, actionButtons, true))
                    return;
                MenuItem.findFocused(actionButtons).blur();
                if (keyCode == 1)
                {
                    if (modeButtons != null)
                    {
                        focus = modeButtons;
                        MenuItem.findFocused(modeButtons).focus();
                    }
                    else
                    {
                        focus = menuBar;
                        menuBar.setVisible(true);
                    }
                }
                else if (keyCode == 6)
                {
                    focus = menuBar;
                    menuBar.setVisible(true);
                }
            }
            else if (focus == modeButtons)
            {
                // move focus within the buttons
                if (MenuItem.handleKey(keyCode, modeButtons, true))
                    return;
                MenuItem.findFocused(modeButtons).blur();
                if (keyCode == 1)
                {
                    focus = menuBar;
                    menuBar.setVisible(true);
                }
                else if (keyCode == 6)
                {
                    focus = actionButtons;
                    MenuItem.findFocused(actionButtons).focus();
                }
            }
        }
    }

    /** The screen is kept in the history, so races and sub-screens return to it. */
    final public boolean isPopup()
    {
        // Always true.
        return true;
    }

    /**
     * Select an item from a menu or submenu.
     *
     * @param menuItem selected menu item (or <code>NULL</code> is top level menu)
     */
    final public void handle(Object menuItem)
    {
        // A null item means a grid choice. For example, offset 6 gives mode 6 / 2 + 1 = 4, the
        // timed race.
        if (menuItem == null)
        {
            mode = selectedIndex / 2 + 1;
            setupMode();
            return;
        }

        // check if popup is active
        if (popup != null)
        {
            // Any popup button closes the popup; what else happens depends on the popup type.
            switch (popupType)
            {
                case -1:
                    // user agreed to race without waiting for the timer
                    if (menuItem == confirmButton)
                        RaceTimer.reset();
                    break;
                case 4:    // blind race intro closed
                    // blind_popup is already set by now, so setupMode() builds the blind panel
                    // this time instead of opening the intro again.
                    mode = 5;
                    setupMode();
                    break;
            }
            popup.clear();
            popup = null;
            return;
        }

        // Only one distance button is highlighted at a time. The choice is stored as "MODE" + mode
        // for setupMode() to read back, and the money prize is recomputed for the new distance.
        if (MenuItem.indexOf((MenuItem)menuItem, modeButtons) >= 0)    // user selected race class
        {
            for (int i = 0; i < 3; i++)
                modeButtons[i].highlighted = false;
            int id = MenuItem.indexOf((MenuItem)menuItem, modeButtons);
            modeButtons[id].highlighted = true;
            GameApp.settings.put("MODE" + mode, new Integer(id));
            switch (mode)
            {
                case 3:
                    moneyText = Integer.toString(getPrize(ShortValues.QUICK,
                        getSelectedDistance()));
                    break;
                case 4:
                    moneyText = Integer.toString(getPrize(ShortValues.TIMED,
                        getSelectedDistance()));
                    break;
                case 6:
                    moneyText = Integer.toString(getPrize(ShortValues.FACE_TO_FACE,
                        getSelectedDistance()));
                    break;
            }
        }
        else if (MenuItem.indexOf((MenuItem)menuItem, actionButtons) >= 0)    // user selected action
        {
            // The distance and the chosen mode are read before clearMode() disposes the distance
            // buttons and mode is reset, because both are gone afterwards.
            int distance = getSelectedDistance();
            boolean startRace = (mode != 6 &&
                menuItem == actionButtons[0]) || (mode == 6 &&
                menuItem == actionButtons[1]);
            boolean skipRace = (mode == 6 &&
                menuItem == actionButtons[0]);
            int chosenMode = mode;
            // The panel is closed before anything else, so a race that returns here, or an early
            // return below, finds the grid.
            mode = 0;
            clearMode();
            if (startRace)    // start the race
            {
                switch (chosenMode)
                {
                    // If checkDailyBonus() returns true, nothing else happens for this press.
                    // Otherwise the selection is saved and written out before the race starts.
                    case 3:
                        if (menuBar.checkDailyBonus())
                            return;
                        GameApp.settings.put("CurrentRace", new Integer(selectedIndex));
                        GameApp.settings.save();
                        GameState.enterLocation(0);
                        race.start(ShortValues.QUICK, distance, null);
                        break;
                    case 4:
                        // Timed, blind and face-to-face races need GameApp.connection to be ready;
                        // otherwise message 433 shows for 2 s and nothing starts.
                        if (!GameApp.connection.isReady())
                        {
                            GameCanvas.showMessage(GameApp.strings.getString((short) 433), 2000);
                            return;
                        }
                        int time = (int) raceTimer.remainingMillis() / 1000;
                        int minutes = time / 60;
                        // A timed race starts right away only when less than a minute is left on
                        // the timer. Otherwise the player needs enough fuel for the skip offer,
                        // and without it menuBar.setMode(5) is called instead.
                        if (minutes == 0)
                        {
                            GameApp.settings.put("CurrentRace", new Integer(selectedIndex));
                            GameApp.settings.save();
                            GameState.enterLocation(0);
                        // This screen is passed as the Runnable, and its run() leaves the screen
                        // and shows message 321.
                        race.startWithTruck(ShortValues.TIMED, distance, null, this);
                        }
                        else
                        {
                            if (!lo.hasEnoughFuel(5))
                            {
                                menuBar.setMode(5);
                                return;
                            }
                            else
                                openPopup(-1);
                        }
                        break;
                    case 5:
                        if (!GameApp.connection.isReady())
                        {
                            GameCanvas.showMessage(GameApp.strings.getString((short) 433), 2000);
                            return;
                        }
                        GameApp.settings.put("CurrentRace", new Integer(selectedIndex));
                        GameApp.settings.save();
                        GameState.enterLocation(0);
                        race.startWithTruck(ShortValues.BLIND, distance, null, this);
                        break;
                    case 6:
                        if (!GameApp.connection.isReady())
                        {
                            GameCanvas.showMessage(GameApp.strings.getString((short) 433), 2000);
                            return;
                        }
                        if (menuBar.checkDailyBonus())
                            return;
                        GameApp.settings.put("CurrentRace", new Integer(selectedIndex));
                        GameApp.settings.save();
                        GameState.enterLocation(0);
                        race.startWithTruck(ShortValues.FACE_TO_FACE, distance, null, this);
                        break;
                    case 1:
                        // The flag is stored before moving on to CarSelectScreen.
                        GameApp.settings.put("career_next_btn_pressed", Boolean.TRUE);
                        exitTo(CarSelectScreen.class);
                        break;
                    case 2:
                        exitTo(TournamentScreen.class);
                        break;
                }
            }
            else if (skipRace)
                exitTo(FaceToFaceScreen.class);
        }
    }

    public void run()
    {
        // Leaves for the previous screen, then shows message 321 for 2 s.
        exitTo(null);    // exit racing
        GameCanvas.showMessage(GameApp.strings.getString((short) 321), 2000);
    }

    /** Sets-up all mode displayable objects. */
    private void setupMode()
    {
        switch (mode)
        {
            case 4:    // timed race
                // The title ends with the timer's race number.
                title = GameApp.strings.getString((short) 103) + raceTimer.getRaceNumber();
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                // The three distance buttons sit at x 70, 135 and 200 on y 63.
                int startX = 70;
                for (int i = 0; i < 3; i++, startX += 65)
                    modeButtons[i].setPosition(startX, 63);
                // The saved distance choice, or the middle button (1) when none is saved, starts
                // highlighted.
                int modeID = GameApp.settings.getInt("MODE" + mode, 1);
                modeButtons[modeID].highlighted = true;
                modeButtons[modeID].focus();
                modeButtons[modeID].blur();
                infoLines = TextRenderer.wrap(GameApp.strings.getString(
                    (short) 423), 180);
                // With time left, the start button begins with an empty label and the waiting
                // notice is created. paint() then drops the notice and sets the label once the
                // minutes reach 0, so with 30 s left this happens on the first paint.
                int time = (int) raceTimer.remainingMillis();
                String label = (time == 0) ? GameApp.strings.getString((short) 291) : "";
                actionButtons = (MenuItem[])new MenuItem(0, label,
                    80, this).append(actionButtons);
                actionButtons = (MenuItem[])new MenuItem(0,
                    GameApp.strings.getString((short) 642).toUpperCase(), 80,
                    this).append(actionButtons);
                actionButtons[0].setPosition(70,
                    225 - actionButtons[0].height);
                actionButtons[1].setPosition(170,
                    225 - actionButtons[1].height);
                actionButtons[0].focus();
                // Timed races also show the nitro reward next to the money.
                nitroText = Integer.toString(RaceRewardCalculator.WIN_NITRO);
                moneyText = Integer.toString(getPrize(ShortValues.TIMED,
                    getSelectedDistance()));
                if (time != 0)
                {
                    messageBox = new TextLabel(-1, "", actionButtons[0].x,
                        actionButtons[0].y - 26, 180);
                }
                focus = actionButtons;
                break;
            case 3:    // quick race
                modeImage = GameCanvas.loadImage("race_quick.png");
                title = GameApp.strings.getString((short) 290);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                startX = 70;
                for (int i = 0; i < 3; i++, startX += 65)
                    modeButtons[i].setPosition(startX, 63);
                modeID = GameApp.settings.getInt("MODE" + mode, 1);
                modeButtons[modeID].highlighted = true;
                modeButtons[modeID].focus();
                modeButtons[modeID].blur();
                moneyText = Integer.toString(getPrize(ShortValues.QUICK,
                    getSelectedDistance()));
                actionButtons = (MenuItem[])new MenuItem(0,
                    GameApp.strings.getString((short) 291), 80,
                    this).append(actionButtons);
                actionButtons = (MenuItem[])new MenuItem(0,
                    GameApp.strings.getString((short) 642).toUpperCase(),
                    80, this).append(actionButtons);
                actionButtons[0].setPosition(70,
                    225 - actionButtons[0].height);
                actionButtons[1].setPosition(170,
                    225 - actionButtons[1].height);
                actionButtons[0].focus();
                focus = actionButtons;
                break;
            case 2:    // tournament
                {
                    modeImage = GameCanvas.loadImage("race_tournament.png");
                    title = GameApp.strings.getString((short) 369);
                    infoLines = TextRenderer.wrap(GameApp.strings.getString((short) 416), 180);
                    actionButtons = (MenuItem[])new MenuItem(0,
                        GameApp.strings.getString((short) 246), 80, this).append(actionButtons);
                    actionButtons = (MenuItem[])new MenuItem(0,
                        GameApp.strings.getString((short) 642).toUpperCase(),
                        80, this).append(actionButtons);
                    actionButtons[0].setPosition(70,
                        225 - actionButtons[0].height);
                    actionButtons[1].setPosition(170,
                        225 - actionButtons[1].height);
                    actionButtons[0].focus();
                    focus = actionButtons;
                }
                break;
            case 1:    // career
                {
                    // The next career race: the first location not complete and its first level
                    // not done.
                    CareerLocation location = careerManager.getFirstIncomplete();
                    // A null location shows the last location's image with text 77. No money prize
                    // is set, so the prize row stays empty.
                    if (location == null)
                    {
                        modeImage = GameCanvas.loadImage("race_" + CareerLocation.locations[
                            CareerLocation.locations.length - 1].descriptor.order + ".png");
                        headerBox = new TextLabel(-1, GameApp.strings.getString((short) 77),
                            65, 66, 190);
                    }
                    else
                    {
                        modeImage = GameCanvas.loadImage("race_" + location.descriptor.order + ".png");
                        StreamRecord level = careerManager.getNextLevel(location);
                        String nextRaceText = GameApp.strings.getString((short) 95) + ": " +
                            dy.getStatusText(level.getDistance());
                        // Locations with status 3 get text 51 in brackets after the next-race
                        // line.
                        if (careerManager.getStatus(location) == 3)
                            nextRaceText += " (" + GameApp.strings.getString((short) 51) + ")";
                        headerBox = new TextLabel(-1, nextRaceText,
                            65, 66, 190);
                    }

                    title = GameApp.strings.getString((short) 61);
                    if (location != null)
                    {
                        moneyText = Integer.toString(getPrize(ShortValues.CAREER,
                            careerManager.getNextLevel(location).getDistance()));
                    }
                    actionButtons = (MenuItem[])new MenuItem(0,
                        GameApp.strings.getString((short) 246), 80, this).append(actionButtons);
                    actionButtons = (MenuItem[])new MenuItem(0,
                        GameApp.strings.getString((short) 642).toUpperCase(),
                        80, this).append(actionButtons);
                    actionButtons[0].setPosition(70,
                        225 - actionButtons[0].height);
                    actionButtons[1].setPosition(170,
                        225 - actionButtons[1].height);
                    actionButtons[0].focus();
                    focus = actionButtons;
                }
                break;
            case 5:    // blind race
                // On the first visit the blind intro opens instead, and mode goes back to 0 so the
                // grid stays showing. handle() builds this panel when the intro closes.
                if (!GameApp.settings.getBoolean("blind_popup", false))
                {
                    GameApp.settings.put("blind_popup", Boolean.TRUE);
                    openPopup(4);
                    mode = 0;
                    break;
                }

                modeImage = GameCanvas.loadImage("race_blind.png");
                // The title counts the blind race as "n/3", where n is
                // careerProgress.getCurrentIndex() + 1.
                title = GameApp.strings.getString((short) 47) + " " +
                    (careerProgress.getCurrentIndex() + 1) + "/" +
                    3;
                // The blind prize always uses distance 800 because this panel has no distance
                // buttons.
                moneyText = Integer.toString(getPrize(ShortValues.BLIND, 800));
                nitroText = Integer.toString(RaceRewardCalculator.WIN_NITRO);
                actionButtons = (MenuItem[])new MenuItem(0, GameApp.strings.getString((short) 291),
                    80, this).append(actionButtons);
                actionButtons = (MenuItem[])new MenuItem(0, GameApp.strings.getString(
                    (short) 642).toUpperCase(), 80, this).append(actionButtons);
                actionButtons[0].setPosition(70,
                    225 - actionButtons[0].height);
                actionButtons[1].setPosition(170,
                    225 - actionButtons[1].height);
                actionButtons[0].focus();
                focus = actionButtons;
                break;
            case 6:    // face to face
                modeImage = GameCanvas.loadImage("race_facetoface.png");
                title = GameApp.strings.getString((short) 122);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                modeButtons = (MenuItem[])new MenuItem(10,
                    this).append(modeButtons);
                startX = 70;
                for (int i = 0; i < 3; i++, startX += 65)
                    modeButtons[i].setPosition(startX, 63);
                modeID = GameApp.settings.getInt("MODE" + mode, 1);
                modeButtons[modeID].highlighted = true;
                modeButtons[modeID].focus();
                modeButtons[modeID].blur();
                moneyText = Integer.toString(getPrize(ShortValues.FACE_TO_FACE,
                    getSelectedDistance()));
                actionButtons = (MenuItem[])new MenuItem(121,
                    this).append(actionButtons);
                actionButtons = (MenuItem[])new MenuItem(0,
                    GameApp.strings.getString((short) 291), 70, this).append(actionButtons);
                actionButtons = (MenuItem[])new MenuItem(0,
                    GameApp.strings.getString((short) 642).toUpperCase(),
                    70, this).append(actionButtons);
                // The three action buttons are laid out from x 65 with 10 px gaps, and the last
                // two sit 4 px lower. Index 1, the start button, gets focus.
                int y = 225 - actionButtons[0].height;
                int x = 65;
                actionButtons[0].setPosition(x, y);
                x += 10 + actionButtons[0].width;
                actionButtons[1].setPosition(x, y + 4);
                x += 10 + actionButtons[1].width;
                actionButtons[2].setPosition(x, y + 4);
                actionButtons[1].focus();
                focus = actionButtons;
                break;
            // Any other value, such as mode 0 from a missing selection, leaves the grid showing.
            default:
                mode = 0;
                break;
        }
    }

    /** Clears all mode displayable objects. */
    private void clearMode()
    {
        // Everything one panel built is released or nulled, so the next setupMode() starts from
        // empty arrays and paint() skips prize values that are null.
        GameCanvas.releaseImage(modeImage);
        modeImage = null;
        infoLines = null;
        title = null;
        if (infoLines != null)
            infoLines.removeAllElements();
        infoLines = null;
        if (messageBox != null)
            messageBox.release();
        infoLines = null;
        messageBox = null;
        ContainerView.disposeItems(modeButtons);
        ContainerView.disposeItems(actionButtons);
        modeButtons = null;
        actionButtons = null;
        moneyText = null;
        nitroText = null;
        fuelText = null;
        if (headerBox != null)
        {
            headerBox.release();
            headerBox = null;
        }
    }

    /**
     * Returns the distance of the highlighted race class button.
     *
     * @return selected distance
     */
    private int getSelectedDistance()
    {
        // Returns the distance of the highlighted distance button, using
        // RaceRewardCalculator.distances at the same index. For example, a highlighted middle
        // button gives distances[1].
        if (modeButtons != null)
        {
            for (int i = 0; i < 3; i++)
            {
                if (modeButtons[i].highlighted)
                    return RaceRewardCalculator.distances[i];
            }
        }
        // 800 is used when there are no distance buttons or none is highlighted.
        return 800;
    }

    /**
     * Money a won race of the given kind pays with the active truck: RaceRewardCalculator's base
     * (a turn-0 stage reward), doubled for the online races.
     */
    private int getPrize(Object target, int distance)
    {
        // The base is a turn-0 stage reward for the truck's max level at the given distance.
        int money = RaceRewardCalculator.calculateStageReward(
            player.getActiveTruck().getMaxLevel(), 0, distance);
        // The kinds are compared by identity. For example, a base of 100 becomes 200 for a timed
        // race.
        if (target == ShortValues.TIMED || target == ShortValues.FACE_TO_FACE || target == ShortValues.BLIND)
            money *= 2;
        return money;
    }

    /**
     * Opens popup dialog box of given type.
     *
     * @param type popup type
     */
    private void openPopup(int type)
    {
        // The type is kept so handle() can act on it when a popup button is pressed.
        popupType = type;
        switch (popupType)
        {
            case -1:    // offer to race before the timer runs out
                popup = new InfoBubble();
                // The width is fixed at 240 before layout(). The confirm button starts with focus.
                popup.width = 240;
                popup.setIconState(2);
                popup.setTitle(GameApp.strings.getString((short) 293));
                popup.setText(GameApp.strings.getString((short) 140));
                confirmButton = new MenuItem(1,
                    GameApp.strings.getString((short) 422).toUpperCase(), 60, this);
                popup.setLeftButton(confirmButton);
                confirmButton.focus();
                cancelButton = new MenuItem(1,
                    GameApp.strings.getString((short) 252).toUpperCase(), 60, this);
                popup.setRightButton(cancelButton);
                popup.layout();
                // The popup is centred on the 320x240 screen after layout() has fixed its size.
                popup.setPosition((320 - popup.width) / 2,
                    (240 - popup.height) / 2);
                break;
            case 4:    // intro popups for blind race and career mode
            case 5:
                // Types 4 and 5 share one dialog. Its own confirm and cancel buttons are kept so
                // handle() can tell which one was pressed.
                RaceSetupScreen hint = new RaceSetupScreen();
                // The step number is the popup type itself, and the screen listens for the
                // dialog's button presses.
                hint.setStep(type);
                hint.setListener(this);
                confirmButton = hint.primaryButton;
                cancelButton = hint.secondaryButton;
                popup = hint;
                break;
        }
    }

    /**
     * Exits race selection and returns to previous screen.
     *
     * @param returnTo class of the next screen
     */
    private void exitTo(Class returnTo)
    {
        // selectedIndex is persisted on every exit so init() can restore the grid focus. A null
        // target leaves for the previous screen.
        GameApp.settings.put("CurrentRace", new Integer(selectedIndex));
        GameCanvas.changeScreen(returnTo);
    }
}
