/*
 * Shows the results after a race. The constructor fetches four services from GameApp.registry, and
 * init loads images, builds the continue button and makes a first try at fillResults. fillResults
 * returns early until the RaceScore reports it is triggered. While raceMode stays null, paint
 * keeps polling and draws animated arrows, and most input is ignored. Once results are filled,
 * paint draws the player and opponent columns, score totals and rewards, then shows queued
 * achievements one at a time as timed popups. The continue button calls handle, which picks the
 * next screen.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

public class RaceResultScreen implements Screen, Handler
{
    // fields
    private dy race;
    private final RaceRewardCalculator rewards;
    private final AchievementController achievements;
    private final TournamentManager tournaments;
    private Image background;
    private Image achievementIcons;
    private MenuItem continueButton;
    private TextLabel titleCell;
    private TextLabel playerNameCell;
    private TextLabel playerStatusCell;
    private TextLabel playerTimeLabel;
    private TextLabel playerTimeCell;
    private TextLabel opponentNameCell;
    private TextLabel opponentStatusCell;
    private TextLabel opponentTimeLabel;
    private TextLabel opponentTimeCell;
    private TextLabel topSpeedLabel;
    private TextLabel topSpeedCell;
    private TextLabel accelLabel;
    private TextLabel accelCell;
    private TextLabel shiftsLabel;
    private TextLabel shiftsCell;
    private TextLabel baseScoreLabel;
    private TextLabel bonusLabel;
    private String baseScoreText;
    private String bonusText;
    private String totalText;
    private String totalBonusText;
    private String nitroText;
    private String fuelText;
    private int stars;
    private Backdrop playerBackdrop;
    private Backdrop opponentBackdrop;
    /**
     * Null until fillResults sees a triggered score, so it also serves as the "results ready" flag
     * for paint and input. It then holds the race type, which is compared by identity against
     * ShortValues constants.
     */
    private Object raceMode;
    /**
     * True only when the score's bonus is active and the race is won; the opponent column shows
     * the opposite state.
     */
    private boolean playerWon;
    /**
     * Y of the name and status row, just below the title.
     */
    private int rowTop;
    /**
     * Milliseconds spent waiting, summed from paint deltas; it drives the arrow animation.
     */
    private long waitTime;
    /**
     * formatTime clears and reuses this buffer on every call, so each result is taken out with
     * toString before the next call.
     */
    private StringBuffer timeBuffer;
    private int popupY;
    private int popupHeight;
    private Upgrade currentAchievement;
    private Vector achievementLines;
    private TextLabel achievementTitle;
    /**
     * Milliseconds of popup time left; 0 means no popup, which allows the next pending achievement
     * to be popped.
     */
    private long popupTime;
    /**
     * Popped last-in first-out, one achievement per popup.
     */
    private Stack pendingAchievements;

    // static fields
    private static final byte[] ICON_REGIONS;
    /**
     * Class objects for registry lookups, each resolved by name on first use and then cached.
     */
    private static Class raceClass;
    private static Class rewardCalculatorClass;
    private static Class achievementClass;
    private static Class tournamentClass;
    private static Class truckManagerClass;
    private static Class recordSenderClass;
    private static Class careerClass;
    private static Class tutorialClass;
    private static Class nextScreenClass;

    public RaceResultScreen()
    {
        // Every service uses the same lazy pattern: load the Class by name once, cache it in a
        // static field, then fetch the instance from GameApp.registry.
        Class raceType = (raceClass == null ? raceClass = loadClass("unnamed.dy") : raceClass);
        this.race = (dy)GameApp.registry.get(raceType);

        Class rewardType = (rewardCalculatorClass == null ? rewardCalculatorClass = loadClass("unnamed.RaceRewardCalculator") : rewardCalculatorClass);
        this.rewards = (RaceRewardCalculator)GameApp.registry.get(rewardType);

        Class achievementType = (achievementClass == null ? achievementClass = loadClass("unnamed.AchievementController") : achievementClass);
        this.achievements = (AchievementController)GameApp.registry.get(achievementType);

        Class tournamentType = (tournamentClass == null ? tournamentClass = loadClass("unnamed.TournamentManager") : tournamentClass);
        this.tournaments = (TournamentManager)GameApp.registry.get(tournamentType);

        this.timeBuffer = new StringBuffer();
    }

    public final void init()
    {
        // Created up front, so release can always free it, even when no popup ever runs.
        this.achievementTitle = new TextLabel(-1, "", 0, 0, 290);
        this.background = GameCanvas.loadImage("result.png");

        this.continueButton = new MenuItem(0, GameApp.strings.getString((short)246), 70, this);
        // Anchors the button so its right edge sits 10 px left of x 320 and its bottom 5 px above
        // y 240.
        this.continueButton.setPosition(320 - this.continueButton.width - 10, 240 - this.continueButton.height - 5);
        this.continueButton.focus();

        this.playerBackdrop = new Backdrop();
        playerBackdrop.smallSprites = true;

        // If the score is not triggered yet, this leaves raceMode null and paint retries every
        // frame.
        this.fillResults(this.rewards.getRewardState());

        // Achievements are fetched only once. The icon sheet is loaded only when some are pending,
        // which is why release checks it for null.
        this.pendingAchievements = this.achievements.getReachedAchievements();

        if(!this.pendingAchievements.empty()) this.achievementIcons = GameCanvas.loadImage("achiv_icons.png");
    }

    public final void release()
    {
        GameCanvas.releaseImage(this.background);

        if(this.achievementIcons != null)
        {
            GameCanvas.releaseImage(this.achievementIcons);
            this.achievementIcons = null;
        }

        this.continueButton.release();

        // titleCell and the stat labels are created only after fillResults gets past its triggered
        // check, so they are freed only in that case.
        if(this.titleCell != null)
        {
            this.titleCell.release();
            this.playerNameCell.release();

            // fillResults sets playerTimeLabel to null when the score's bonus is inactive.
            if(this.playerTimeLabel != null)
                this.playerTimeLabel.release();

            if(this.playerTimeCell != null)
            {
                this.playerTimeCell.release();
            }

            this.topSpeedLabel.release();
            this.topSpeedCell.release();
            this.accelLabel.release();
            this.accelCell.release();
            this.shiftsLabel.release();
            this.shiftsCell.release();
            this.baseScoreLabel.release();
            this.bonusLabel.release();
        }

        playerBackdrop.release();

        // The opponent labels and backdrop exist only when the race had an opponent.
        if(this.opponentBackdrop != null)
        {
            this.opponentBackdrop.release();
            this.opponentNameCell.release();
            this.opponentStatusCell.release();
            this.opponentTimeLabel.release();
            this.opponentTimeCell.release();
        }

        this.background = null;
        this.achievementTitle.release();
    }

    public final void paint(Graphics graphics, long delta)
    {
        if(this.background != null)
        {
            // Anchor 3 is HCENTER|VCENTER, which centres the image on 160,120.
            graphics.drawImage(this.background, 160, 120, 3);
        }

        if(this.raceMode == null)
        {
            // results not ready yet: keep polling and animate the waiting arrows
            this.fillResults(this.rewards.getRewardState());
            this.waitTime = this.waitTime + delta;
            int shadowX = 260;
            TextRenderer.setColor(-1);

            if(GameApp.strings != null)
            {
                TextRenderer.drawText(graphics, GameApp.strings.getString((short)208), 250, 223, 10);
            }

            // The arrow count cycles 0..4 once per second. For example, 650 ms into a cycle gives
            // 3, and the loop then draws four arrows.
            int arrows = (int)((float)(this.waitTime % 1000L) / 200.0F);
            graphics.setColor(0);

            int index;
            for(index = 0; index <= arrows; index = index + 1)
            {
                // Black arrows sit 2 px right of and below the white ones, so they show as a
                // shadow.
                graphics.fillTriangle(shadowX, 220, shadowX + 5, 225, shadowX, 230);
                shadowX += 10;
            }

            int arrowX = 258;
            graphics.setColor(16777215);

            for(index = 0; index <= arrows; index = index + 1)
            {
                graphics.fillTriangle(arrowX, 218, arrowX + 5, 223, arrowX, 228);
                arrowX += 10;
            }

            // Returning here skips the result rows and achievement popups until results exist.
            return;
        }
        else
        {
            this.continueButton.paint(graphics, delta);
            this.titleCell.paint(graphics, delta);
            int rowHeight = UiTiles.getBarHeight(-1);
            // The row colour depends on playerWon, and the opponent row uses the opposite choice.
            graphics.setColor(this.playerWon ? 18800 : 5111808);
            graphics.fillRect(2, this.rowTop, 156, rowHeight);
            this.playerNameCell.paint(graphics, delta);

            if(this.playerWon)
            {
                UiTiles.drawButton(graphics, 0, this.playerStatusCell.x + 5, this.playerStatusCell.y + rowHeight / 2, 2, 10);
                UiTiles.drawButton(graphics, 0, this.playerStatusCell.x + this.playerStatusCell.width - 5, this.playerStatusCell.y + rowHeight / 2, 0, 6);
            }

            this.playerStatusCell.paint(graphics, delta);
            int star = 0;

            // Draws three stars 9 px apart, centred on the status cell: the first stars positions
            // use tile 1 and the rest use tile 2.
            for(int starX = this.playerStatusCell.x + this.playerStatusCell.width / 2 - 13; star < 3; starX += 9)
            {
                UiTiles.drawButton(graphics, star < this.stars ? 1 : 2, starX, this.playerStatusCell.y - 1, 0, 6);
                ++star;
            }

            graphics.setColor(this.playerWon ? 18543 : 5046272);
            graphics.fillRect(2, this.playerBackdrop.y - rowHeight, 156, rowHeight << 1);
            this.playerBackdrop.paint(graphics);

            if(this.playerTimeLabel != null)
            {
                this.playerTimeLabel.paint(graphics, delta);
            }

            this.playerTimeCell.paint(graphics, delta);
            int rowY = this.playerTimeCell.y + rowHeight;

            // Five label backgrounds alternate in shade. The first three rows, for speed,
            // acceleration and shifts, are 78 px wide; the last two, for the score rows, are 52
            // px.
            for(int row = 0; row < 5; ++row)
            {
                graphics.setColor(row % 2 == 0?0:4605510);
                graphics.fillRect(2, rowY, row < 3 ? 78 : 52, rowHeight);
                rowY += rowHeight;
            }

            rowY = this.playerTimeCell.y + rowHeight;

            // Value-column backgrounds start right after each label width, at x 80 for the first
            // three rows and x 54 for the last two.
            for(int row = 0; row < 5; ++row)
            {
                graphics.setColor(row % 2 == 0?3158064:6579300);
                graphics.fillRect(2 + (row < 3 ? 78 : 52), rowY, row < 3 ? 78 : 52, rowHeight);
                rowY += rowHeight;
            }

            graphics.setColor(0);
            // Black box for the total, two rows tall at x 106..158, beside the base score and
            // bonus rows.
            graphics.fillRect(106, this.playerTimeCell.y + (rowHeight << 2), 52, rowHeight << 1);
            this.topSpeedLabel.paint(graphics, delta);
            this.topSpeedCell.paint(graphics, delta);
            this.accelLabel.paint(graphics, delta);
            this.accelCell.paint(graphics, delta);
            this.shiftsLabel.paint(graphics, delta);
            this.shiftsCell.paint(graphics, delta);
            this.baseScoreLabel.paint(graphics, delta);
            this.bonusLabel.paint(graphics, delta);
            TextRenderer.setColor(-1);
            // Each score value is centred in the 52 px column after its label, with 14 px kept for
            // the tile drawn before the text.
            int textWidth = TextRenderer.measure(this.baseScoreText) + 14;
            int textX = this.baseScoreLabel.x + this.baseScoreLabel.width + (52 - textWidth) / 2;
            int textY = this.baseScoreLabel.y + this.baseScoreLabel.height / 2;
            UiTiles.drawButton(graphics, 3, textX, textY, 0, 6);
            TextRenderer.drawText(graphics, this.baseScoreText, textX + 14, textY, 6);
            textWidth = TextRenderer.measure(this.bonusText) + 14;
            textX = this.bonusLabel.x + this.bonusLabel.width + (52 - textWidth) / 2;
            textY = this.bonusLabel.y + this.bonusLabel.height / 2;
            UiTiles.drawButton(graphics, 3, textX, textY, 0, 6);
            TextRenderer.drawText(graphics, this.bonusText, textX + 14, textY, 6);

            int totalX = 106 + (52 - (TextRenderer.measure(this.totalText) + 14)) / 2;
            int totalY = this.bonusLabel.y;
            // With a boosted total, the unboosted sum with "+50%" is drawn on the base score line,
            // and the total moves half a row down in a different text colour.
            if(this.totalBonusText != null)
            {
                TextRenderer.drawText(graphics, this.totalBonusText, 132, this.baseScoreLabel.y + this.baseScoreLabel.height / 2, 3);
                TextRenderer.setColor(-16711936);
                totalY = totalY + this.bonusLabel.height / 2;
            }

            UiTiles.drawButton(graphics, 3, totalX, totalY, 0, 6);
            TextRenderer.drawText(graphics, this.totalText, totalX + 14, totalY, 6);

            if(this.opponentBackdrop != null)
            {
                graphics.setColor(!this.playerWon ? 18800 : 5111808);
                graphics.fillRect(162, this.rowTop, 156, rowHeight);
                this.opponentNameCell.paint(graphics, delta);
                this.opponentStatusCell.paint(graphics, delta);
                graphics.setColor(!this.playerWon ? 18543 : 5046272);
                graphics.fillRect(162, this.opponentBackdrop.y - rowHeight, 156, rowHeight << 1);
                this.opponentBackdrop.paint(graphics);
                this.opponentTimeLabel.paint(graphics, delta);
                this.opponentTimeCell.paint(graphics, delta);
            }

            // Each reward part is drawn only when its text is non-null. Items are separated by 3
            // px: label, nitro icon and amount, then fuel icon and amount.
            if(this.nitroText != null || this.fuelText != null)
            {
                TextRenderer.setColor(-1);
                String rewardLabel = GameApp.strings.getString((short)176);
                TextRenderer.drawText(graphics, rewardLabel, 5, 235, 36);
                int rewardX = 5 + (3 + TextRenderer.measure(rewardLabel));
                if(this.nitroText != null)
                {
                    UiTiles.drawButton(graphics, 8, rewardX, 229, 0, 6);
                    rewardX += 3 + UiTiles.getButtonWidth(8);
                    TextRenderer.drawText(graphics, this.nitroText, rewardX, 235, 36);
                    rewardX += 3 + TextRenderer.measure(this.nitroText);
                }

                if(this.fuelText != null)
                {
                    UiTiles.drawButton(graphics, 5, rewardX, 229, 0, 6);
                    rewardX += 3 + UiTiles.getButtonWidth(5);
                    TextRenderer.drawText(graphics, this.fuelText, rewardX, 235, 36);
                }
            }
        }

        // A new popup starts only after the previous one has run out, so achievements appear one
        // at a time.
        if(this.popupTime == 0L)
        {
            if(this.pendingAchievements != null)
            {
                if(!this.pendingAchievements.empty())
                {
                    this.currentAchievement = (Upgrade)this.pendingAchievements.pop();
                    this.popupTime = 3000L;
                    this.achievementTitle.setText(this.currentAchievement.getDisplayName(), true);
                    this.achievementLines = TextRenderer.wrap(this.currentAchievement.getDescription(), 263);
                    // Height is 13 px per wrapped line, at least 22 to fit the icon box, plus the
                    // title height and 10 px of padding. For example, 3 lines and a title of 15
                    // give 39 + 15 + 10 = 64.
                    this.popupHeight = this.achievementLines.size() * 13;
                    if(this.popupHeight <= 22) this.popupHeight = 22;
                    this.popupHeight += this.achievementTitle.height + 10;
                    // The popup sits 5 px above the continue button.
                    this.popupY = this.continueButton.y - 5 - this.popupHeight;
                    this.achievementTitle.setPosition(15, this.popupY + 5);
                }
            }
        }

        if(this.popupTime != 0L)
        {
            UiTiles.drawTiledRect(graphics, 1, 10, this.popupY, 300, this.popupHeight);
            graphics.setColor(-1);
            graphics.drawRoundRect(11, this.popupY + 1, 297, this.popupHeight - 3, 6, 6);
            // Centres the 22 px icon box in the popup area below its top 13 px.
            int iconY = this.popupY + 13 + (this.popupHeight - 13) / 2 - 11;
            graphics.drawRoundRect(15, iconY, 22, 22, 6, 6);
            drawAchievementIcon(graphics, this.achievementIcons, this.currentAchievement.rank, 26, iconY + 11, 22);
            // The countdown uses frame deltas and is clamped at 0, which ends the popup so the
            // next one can be popped on a later frame.
            this.popupTime = this.popupTime - delta;
            if(this.popupTime < 0L) this.popupTime = 0L;
            this.achievementTitle.paint(graphics, delta);
            int lineY = this.popupY + 5 + this.achievementTitle.height;

            for(int line = 0; line < this.achievementLines.size(); ++line)
            {
                // Anchor 17 is HCENTER|TOP, so the wrapped lines are centred on x 174.
                TextRenderer.drawText(graphics, this.achievementLines.elementAt(line).toString(), 174, lineY, 17);
                lineY = lineY + 13;
            }
        }
    }

    private Driver getRaceTruck()
    {
        // Uses the race's truck if it has one; otherwise it falls back to getActiveTruck on the
        // registry service cached in truckManagerClass.
        Driver truck;
        if((truck = this.race.getTruck()) == null)
        {
            // fetch truck manager by name
            Class truckManagerType = (truckManagerClass == null ? truckManagerClass = loadClass("unnamed.lo") : truckManagerClass);
            lo manager = (lo)GameApp.registry.get(truckManagerType);

            truck = manager.getActiveTruck();
        }

        return truck;
    }

    private void fillResults(RaceScore score)
    {
        // fetch our truck
        Driver car = getRaceTruck();

        // May be null, in which case no opponent column is built.
        Driver opponent = race.getOpponent();

        if(!score.isTriggered()) return; // pending state, dont apply results yet

        // Setting raceMode marks the results as ready for paint, the pointer handlers and
        // onKeyPressed.
        raceMode = score.getTarget();
        this.playerWon = score.isBonusActive() && score.isWon();

        Object raceType = this.raceMode;
        Driver player = getRaceTruck();
        int level = player.getMaxLevel();
        int distance = this.race.getDistance();

        // build title
        String titleText = GameApp.strings.getString(((Short) raceType).shortValue());

        StringBuffer sb = new StringBuffer();
        String subtitle = "";
        // Race types are compared by identity with the ShortValues constants, so raceMode must be
        // one of those exact instances.
        if(raceType == ShortValues.CAREER)
        {
            CareerLocation location = CareerLocation.fromId(this.race.getLevel());

            Class careerManagerType = (careerClass == null ? careerClass = loadClass("unnamed.hd") : careerClass);
            hd careerManager = (hd)GameApp.registry.get(careerManagerType);

            SortedEntryList stage = careerManager.findStage(this.race.getLevel());
            // The index in the stage list is zero-based and is shown one-based, so the first race
            // displays as 1.
            int levelNumber = stage.indexOfId(this.race.getRaceId());

            ++levelNumber;
            sb.append(titleText);
            sb.append(" - ");
            sb.append(location.descriptor.label);
            sb.append(" - ");
            sb.append(GameApp.strings.getString((short)338));
            sb.append(" ");
            sb.append(levelNumber);
            sb.append(" - ");
            sb.append(dy.getStatusText(distance));
            subtitle = sb.toString();
        }
        else if(raceType == ShortValues.TOURNAMENT)
        {
            // The previous stage number is also shown one-based.
            int stageNumber = this.tournaments.getPreviousStage(level, distance);

            ++stageNumber;
            sb.append(titleText);
            sb.append(" - ");
            sb.append(GameApp.strings.getString((short)198));
            sb.append(" ");
            sb.append(level);
            sb.append(" - ");
            sb.append(GameApp.strings.getString((short)338));
            sb.append(" ");
            sb.append(stageNumber);
            sb.append(" - ");
            sb.append(dy.getStatusText(distance));
            subtitle = sb.toString();
        }
        else if(raceType == ShortValues.TUTORIAL || raceType == ShortValues.TEST_DRIVE)
        {
            subtitle = "";
        }
        else
        {
            sb.append(titleText);
            sb.append(" - ");
            sb.append(GameApp.strings.getString((short)198));
            sb.append(" ");
            sb.append(level);
            sb.append(" - ");
            sb.append(dy.getStatusText(distance));
            subtitle = sb.toString();
        }

        this.titleCell = new TextLabel(-1, subtitle, 5, 2, 310);

        // Rows start 2 px below the title, which itself starts at y 2.
        int top = 2 + (this.titleCell.height + 2);
        this.rowTop = top;

        Response res;
        // Any server data the race holds is released once results are built.
        if((res = race.getServerData()) != null)
        {
            res.release();
        }

        this.stars = score.countStars();
        // Tutorial, test drive and timed races never highlight times or speeds as records.
        boolean noRecords = this.raceMode == ShortValues.TUTORIAL || this.raceMode == ShortValues.TEST_DRIVE || this.raceMode == ShortValues.TIMED;
        int rowHeight = UiTiles.getBarHeight(-1);
        this.playerBackdrop.setCar(car);

        String playerName = dy.getPlayerCountry() + " " + dy.getPlayerName();

        this.playerNameCell = new TextLabel(-1, playerName, 2, top, 88);
        this.playerStatusCell = new TextLabel(-1, this.playerWon ? GameApp.strings.getString((short)419) : GameApp.strings.getString((short)90), 100, top, 48);
        this.playerStatusCell.setColor(-256);
        // The time row sits three status-cell heights below the name row, and the player backdrop
        // is later placed at this same y.
        int timeRow = top + this.playerStatusCell.height + this.playerStatusCell.height + this.playerStatusCell.height;
        this.playerTimeLabel = new TextLabel(-1, GameApp.strings.getString((short)356), 2, timeRow, 78);

        this.playerTimeCell = new TextLabel(-1, "0", this.playerTimeLabel.x + this.playerTimeLabel.width, timeRow, 78);
        // Without an active bonus, the time label is dropped and the cell shows a fixed string
        // instead of a time. paint and release check playerTimeLabel for null because of this.
        if(score.isBonusActive())
        {
            this.playerTimeCell.setText(this.formatTime(car.getTicks()), true);
            // A best time lower than getRecordTime is highlighted, except in the no-record modes.
            if(!noRecords && car.getTicks() < this.race.getRecordTime())
            {
                this.playerTimeCell.setColor(-16711936);
            }
        }
        else
        {
            this.playerTimeLabel.release();
            this.playerTimeLabel = null;
            this.playerTimeCell.setText(GameApp.strings.getString((short)93), true);
        }


        this.playerBackdrop.setPosition(2, timeRow);

        // The score is applied before it may be nulled below, so TEST_DRIVE and TUNE_TEST races still apply
        // it.
        score.applyScore();

        if(this.raceMode == ShortValues.FACE_TO_FACE)
        {
            Class recordSender = (recordSenderClass == null ? recordSenderClass = loadClass("unnamed.lq") : recordSenderClass);
            ((lq)GameApp.registry.get(recordSender)).sendOnlineRecord(car);
            ((lq)GameApp.registry.get(recordSender)).sendOnlineRating(car);
        }


        // From here a null score makes every score-dependent cell show "---" or "-". It also
        // leaves nitroText and fuelText null. Stars were counted earlier.
        if(this.raceMode == ShortValues.TEST_DRIVE || this.raceMode == ShortValues.TUNE_TEST)
        {
            score = null;
        }

        float speed = 0.0F;
        int accelTime = 0;

        // An exception while reading speed or acceleration time leaves both at 0, so the cells
        // still build and the acceleration cell shows N/A.
        try
        {
            speed = UnitConverter.kmToMilesFloat(this.race.getMaxSpeedKmh());
            accelTime = this.race.getAccelTime();
        }
        catch(Exception ex)
        {
        }

        this.topSpeedLabel = new TextLabel(-1, GameApp.strings.getString((short)217), 2, this.playerTimeCell.y + rowHeight, 78);
        // The label reads "0-100 " in metric or "0-60 " otherwise, followed by the speed unit.
        this.accelLabel = new TextLabel(-1, (GameApp.settings.isMetrics() ? "0-100 " : "0-60 ") + UnitConverter.getSpeedUnit(), 2, this.topSpeedLabel.y + rowHeight, 78);
        this.shiftsLabel = new TextLabel(-1, GameApp.strings.getString((short)275), 2, this.accelLabel.y + rowHeight, 78);
        this.topSpeedCell = new TextLabel(-1, Integer.toString((int)speed) + UnitConverter.getSpeedUnit(), 80, this.topSpeedLabel.y, 78);

        // Non-metric readings are scaled by 1.609344 before comparing with getRecordSpeed. For
        // example, 60 becomes 96 after the int cast.
        float convertedSpeed = GameApp.settings.isMetrics() ? speed : speed * 1.609344F;
        if(!noRecords && score != null && (int)convertedSpeed > this.race.getRecordSpeed())
        {
            this.topSpeedCell.setColor(-16711936);
        }


        // An acceleration time is shown only if the top speed reached 100 in metric or 60
        // otherwise.
        boolean tooSlow = GameApp.settings.isMetrics() ? speed < 100.0F : speed < 60.0F;

        this.accelCell = new TextLabel(-1, tooSlow ? "N/A" : this.formatTime(accelTime), 80, this.accelLabel.y, 78);
        // Shows perfect shifts over the ratio count minus one; for example, six ratios with four
        // perfect shifts give "4/5".
        this.shiftsCell = new TextLabel(-1, score == null ? "---" : dy.getPerfectShiftCount() + "/" + (car.getSamples().length - 1), 80, this.shiftsLabel.y, 78);
        this.baseScoreLabel = new TextLabel(-1, GameApp.strings.getString((short)285), 2, this.shiftsLabel.y + rowHeight, 52);
        this.bonusLabel = new TextLabel(-1, GameApp.strings.getString((short)50), 2, this.baseScoreLabel.y + rowHeight, 52);
        // Text for the bonus and base score rows; both become "---" once the score is nulled.
        this.bonusText = score == null ? "---" : Integer.toString(score.getBonus());
        this.baseScoreText = score == null ? "---" : Integer.toString(score.getBaseScore());
        // Body type 2 cars get the total scaled by 1.5. For example, base 200 + bonus 40 shows
        // "360", with the note "240+50%".
        if(car.getBodyType() == 2)
        {
            int boostedTotal = 0;
            if(score != null)
            {
                boostedTotal = (int)((float)(score.getBaseScore() + score.getBonus()) * 1.5F);
            }

            this.totalText = score == null ? "-" : Integer.toString(boostedTotal);

            this.totalBonusText = score == null ? "-" : Integer.toString(score.getBaseScore() + score.getBonus()) + "+50%";
        }
        else
        {
            this.totalText = score == null ? "-" : Integer.toString(score.getBaseScore() + score.getBonus());
        }

        if(opponent != null)
        {
            int opponentTop = this.rowTop;

            String prefix = this.race.getSubtitle() == null ? "" : this.race.getSubtitle() + " ";

            this.opponentNameCell = new TextLabel(-1, prefix + this.race.getTitle(), 162, opponentTop, 88);

            this.opponentStatusCell = new TextLabel(-1, !this.playerWon ? GameApp.strings.getString((short)419) : GameApp.strings.getString((short)90), 250, opponentTop, 68);

            this.opponentStatusCell.setColor(-256);
            // The opponent column repeats the player layout, offset to x 162.
            int opponentRow = opponentTop + this.opponentStatusCell.height + this.opponentStatusCell.height + this.opponentStatusCell.height;

            this.opponentTimeLabel = new TextLabel(-1, GameApp.strings.getString((short)356), 162, opponentRow, 78);

            this.opponentTimeCell = new TextLabel(-1, this.formatTime(opponent.getTicks()), this.opponentTimeLabel.x + this.opponentTimeLabel.width, opponentRow, 78);

            this.opponentBackdrop = new Backdrop();
            this.opponentBackdrop.smallSprites = true;
            this.opponentBackdrop.setCar(opponent);

            // Uses the player's backdrop y so the two columns line up.
            this.opponentBackdrop.setPosition(162, this.playerBackdrop.y);
        }

        if(score != null)
        {
            this.nitroText = score.getNitro() > 0 ? ": " + score.getNitro() : null;
            this.fuelText = score.getFuel() > 0 ? ": " + score.getFuel() : null;
        }
    }

    private String formatTime(int millis)
    {
        // For example, 12045 ms gives "12.045" and 1005 gives "1.005", each followed by a
        // localized suffix; the zero padding keeps three fraction digits.
        this.timeBuffer.delete(0, this.timeBuffer.length());

        this.timeBuffer.append(millis / 1000);
        int fraction = millis % 1000;
        this.timeBuffer.append('.');
        if(fraction < 100) this.timeBuffer.append('0');
        if(fraction < 10) this.timeBuffer.append('0');
        this.timeBuffer.append(fraction).append(GameApp.strings.getString((short)311));

        return this.timeBuffer.toString();
    }

    public final void onPointerDragged(int x, int y)
    {
        // Pointer input reaches the button only once results are filled.
        if(this.raceMode != null)
        {
            this.continueButton.onPress(x, y);
        }
    }

    public final void onPointerReleased(int x, int y)
    {
        if(this.raceMode != null)
        {
            this.continueButton.onRelease(x, y);
        }
    }

    public final void onKeyReleased(int key) {}

    public final void onKeyPressed(int key)
    {
        if(this.raceMode == null)
        {
            // While waiting, keys -8 and -7 close the screen through changeScreen(null). After
            // results are filled, keys 8 and -6 activate the continue button.
            if(key == -8 || key == -7) GameCanvas.changeScreen(null);
        }
        else if(key == 8 || key == -6) this.continueButton.activate();
    }

    public final boolean isPopup()
    {
        return false;
    }

    /**
     * Special-type cars always go to GarageScreen2. Other cars go there when flags are set or the
     * tutorial is at stage 1, unless the target is TIMED. Otherwise the screen closes.
     */
    public final void handle(Object source)
    {
        if(source == this.continueButton)
        {
            Driver car = this.getRaceTruck();

            // TIMED races skip both the isBroken check and the tutorial-stage check.
            boolean skipStageChecks = this.race.getTarget() == ShortValues.TIMED;
            if(!car.isSpecialType())
            {
                if(!skipStageChecks)
                {
                    if(car.isBroken())
                    {
                        Class nextScreen = (nextScreenClass == null ? nextScreenClass = loadClass("unnamed.GarageScreen2") : nextScreenClass);
                        GameCanvas.changeScreen(nextScreen);
                        return;
                    }

                    Class tutorialState = (tutorialClass == null ? tutorialClass = loadClass("unnamed.TutorialState") : tutorialClass);
                    if(((TutorialState)GameApp.registry.get(tutorialState)).getStage() == 1)
                    {
                        Class nextScreen = (nextScreenClass == null ? nextScreenClass = loadClass("unnamed.GarageScreen2") : nextScreenClass);
                        GameCanvas.changeScreen(nextScreen);
                        return;
                    }
                }

                // Only a finishable tournament race calls getStage, with the race truck's max
                // level and the distance, before the screen closes.
                if(this.race.canFinish() && this.race.getTarget() == ShortValues.TOURNAMENT)
                {
                    int level = this.race.getTruck().getMaxLevel();
                    int distance = this.race.getDistance();
                    this.tournaments.getStage(level, distance);
                }

                GameCanvas.changeScreen(null);
            }
            else
            {
                Class nextScreen = (nextScreenClass == null ? nextScreenClass = loadClass("unnamed.GarageScreen2") : nextScreenClass);
                GameCanvas.changeScreen(nextScreen);
            }
        }
    }

    public static void drawAchievementIcon(Graphics graphics, Image icons, int index, int x, int y, int size)
    {
        graphics.setColor(-1);
        graphics.drawRoundRect(x - size / 2, y - size / 2, size, size, 6, 6);
        // Each icon takes four consecutive bytes, passed to drawRegion as source x, y, width and
        // height, so index 2 starts at offset 8. Valid indexes are 0 to 4.
        int offset = index << 2;
        // Anchor 3 centres the region on x,y, inside the rounded frame drawn around the same
        // centre.
        graphics.drawRegion(icons, ICON_REGIONS[offset], ICON_REGIONS[offset + 1], ICON_REGIONS[offset + 2], ICON_REGIONS[offset + 3], 0, x, y, 3);
    }

    // resolves a service class by its name
    private static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static
    {
        // Twenty bytes, giving the five four-byte regions that drawAchievementIcon indexes.
        ICON_REGIONS = new byte[]{0, 0, 16, 16, 16, 0, 16, 16, 32, 0,
                        16, 16, 48, 0, 12, 14, 60, 0, 12, 11};
    }
}
