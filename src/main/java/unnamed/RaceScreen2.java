/*
 * Runs one drag race screen. Each paint call first advances a state machine through updateState,
 * then draws the road, dashboard gauges, timed effect captions, mini track bar, banners and any
 * pause menu. The state starts at 4, which picks an audio track and moves to 7, where holding the
 * throttle control revs the car; a release or a full charge leads to state 3, resumeRace enters
 * state 5, reaching finishDistance leads to 2, and stopping leads to 6, which requests the result
 * screen. Key and pointer input drive the throttle, shift and nitro controls, and race events from
 * the registry services arrive through onResult. init must run before the first paint and release
 * after the last, and screen changes requested through setNextScreen happen at the end of paint.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.RaceAudio;
import com.telrilin.dragracing.UiTiles;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the canvas Screen and as the Handler for its own pause menu buttons, which are built
 * with this screen and come back through handle.
 */
public class RaceScreen2 extends EventDispatcher implements Screen, Handler {
    /**
     * Set when a type 2 breakdown hits the player's car; while it is true shiftGear does nothing.
     * Entering state 7 clears it.
     */
    private boolean gearUpPending = false;

    /**
     * True from entering state 0 until entering state 3. In coast mode a throttle release always
     * ends the launch, updateCar builds the extra charge near redline, and holdTime stops growing.
     */
    private boolean coastMode;

    /**
     * While true, paint passes a zero delta to updateState and the road and hides the pause menu,
     * and state 5 skips its whole update.
     */
    protected boolean paused;

    /**
     * Set on the first update in state 3. Breakdown rolls in state 5 need it, and once it is set a
     * throttle release ends the launch only in coast mode.
     */
    private boolean launched;

    /**
     * Milliseconds the throttle has been held in state 7 outside coast mode; over 1000 moves to
     * state 0, which clears it.
     */
    protected float holdTime;

    /**
     * Starts at 4, whose update moves to 7; 7 goes to 0 after a long hold or to 3 on release, 0
     * goes to 3, resumeRace sets 5, 5 goes to 2 at the finish, 2 goes to 6 once stopped, and 6
     * goes straight to 1, which updateState has no case for. Change it through setState so each
     * state's entry work runs.
     */
    protected int state = 4;

    /**
     * Elapsed time text, rebuilt each update in state 5 and painted only while showLapTimer is
     * true.
     */
    private TextLabel lapTimeLabel;

    /**
     * Shows the lap time label and the mini track bar; false for a free race.
     */
    private boolean showLapTimer;

    /**
     * True when init finds an active booster; cleared as soon as a nitro attempt is allowed. Nitro
     * input only acts while it holds.
     */
    private boolean launchPending;

    private boolean warmedUp;

    /**
     * Holds the opponent car and its screen position; inactive when the session has no opponent.
     */
    protected final Backdrop opponentSlot = new Backdrop();

    /**
     * Milliseconds since the warning light last toggled while the factor is above 0.6 and up to
     * 0.7.
     */
    private float warningBlinkTime;

    /**
     * Holds the player's car; init places it at y 154 and the opponent at y 97.
     */
    protected final Backdrop playerSlot = new Backdrop();

    /**
     * Player country and name banner, hidden until showBanners and hidden again on entering state
     * 5.
     */
    private TextLabel startBanner;

    /**
     * Opponent subtitle and title banner, created only when an opponent is active.
     */
    private TextLabel opponentBanner;

    /**
     * Installed on the player's car through setState in init.
     */
    private final EmptyListener playerListener = new SettingsToggle(this);

    private dh raceLogic;

    /**
     * The session, account and insurance services come from GameApp.registry in the constructor;
     * init also attaches them, with hb, and release detaches the same four.
     */
    protected final dy session;

    private lo account;

    private InsuranceFeature insurance;

    protected final ItemListScreen hud;

    /**
     * Created in init and released and nulled in release; it draws the road every paint and
     * scrolls in states 3, 5 and 2.
     */
    private RoadScene roadScene;

    /**
     * Taken from insurance.isInsurable on entering state 7; while true, state 5 makes no breakdown
     * rolls.
     */
    private boolean shiftBlocked;

    /**
     * Race length in the units of car positions; the player reaching it ends state 5, and it
     * scales the mini track bar markers.
     */
    private int finishDistance;

    private boolean cancelRequested;

    /**
     * Warning lamp: blinks every 500 ms while the factor is above 0.6 and up to 0.7, stays on
     * above 0.7, off otherwise.
     */
    private boolean warningVisible;

    /**
     * Alert lamp, lit by any player breakdown except type 5; this class never turns it off.
     */
    private boolean gearAlert;

    /**
     * Over-rev lamp, lit by a type 5 breakdown.
     */
    private boolean overRevLight;

    private Class nextScreenClass;

    /**
     * Set together with nextScreenClass by setNextScreen; when true, the end of paint resets the
     * audio track to 0 and switches the canvas to nextScreenClass.
     */
    private boolean pendingScreenChange;

    private float lastFlashTime;

    /**
     * Sheet that every spriteRegions rectangle is cut from; loaded in init and released in
     * release.
     */
    protected Image dashboardImage;

    /**
     * Player and opponent markers for the mini track bar, each tinted with its car's body colour
     * row.
     */
    private Image miniImage;

    private Image opponentMiniImage;

    /**
     * Tiles of the mini track bar, cut by the hudRegions rectangles.
     */
    private Image roadImage;

    /**
     * Source rectangles in dashboard.png as groups of x, y, width, height, so every region index
     * is a multiple of 4 and its four values start there.
     */
    protected int[] spriteRegions;

    /**
     * When true the rpm dial drops its coloured bands and keeps its needle at -120 degrees, and
     * region 40 is drawn over both dials. It starts true for a free race and a type 4 breakdown
     * sets it.
     */
    private boolean useDigitalGauge;

    /**
     * Region index of the speedometer face, chosen in init from 44, 48, 52 or 56.
     */
    private int speedoRegion;

    private int gaugeMaxSpeed;

    /**
     * Degrees per speed unit, 240 / gaugeMaxSpeed; a 280 dial gives about 0.857, so the clamped
     * needle sweeps -120 to 120 degrees.
     */
    private float speedScale;

    /**
     * Throttle control visibility: on from entering state 7, off on entering states 4 and 5.
     * Drawing and hit testing both need it.
     */
    private boolean throttleButtonShown;

    /**
     * Held state of the throttle control; updateCar receives it in states 0, 3 and 7.
     */
    private boolean throttleHeld;

    private boolean blinkPhase;

    /**
     * Drives blinkPhase, which flips each time more than 400 ms pile up in state 7 and picks
     * region 64 or 60. A press sets it to -10000, so the next flip comes 10.4 s later.
     */
    private int blinkTimer;

    /**
     * Shift taps only count while true, from entering state 5 until entering state 2.
     */
    private boolean shiftEnabled;

    /**
     * Blocks shift taps while true; this class only reads it.
     */
    protected boolean pauseLocked;

    private boolean flickerPhase;

    private float flickerTimer;

    private int frameTimer;

    /**
     * Vertical jitter of the dashboard panel and shift button; frameTimer gathers paint deltas,
     * and each gap over 15 ms steps this offset.
     */
    private int shakeOffset;

    /**
     * Indicator region drawn at the panel's left, or -1 for none: 108 while a booster waits before
     * the race, 116 once racing, 120 after a nitro attempt.
     */
    private int effectRegion;

    /**
     * Shows the charge overlay in the screen middle; set in state 0 unless the race is free,
     * cleared by resumeRace, by every state 7 update and 500 ms into state 3.
     */
    private boolean showTimeDelta;

    /**
     * Wall-clock ms after which state 3 hides the overlay; 0 means unset.
     */
    private long startDeadline;

    /**
     * Needle triangle around its pivot: base corners at (-3, 0) and (3, 0), tip at (0, -31).
     * needlePoints receives the rotated copy, reused by all three needles in paint.
     */
    private int[] needleBase;

    private float[] needlePoints;

    /**
     * Three source rectangles in mini_road.png: left cap at index 0, the tiled middle at 4, the
     * right cap at 8.
     */
    private int[] hudRegions;

    private int hudOffset;

    /**
     * Top of the indicator region, set in paint to panelY + 8; the nitro touch area is placed
     * around it.
     */
    private int hudY;

    /**
     * Installed on the opponent's car through setState in init.
     */
    private final EmptyListener opponentListener;

    /**
     * Reused builder for the lap time text, cleared before each rebuild; it and timeUnit, string
     * 311, are nulled in release.
     */
    private StringBuffer timeBuffer;

    private String timeUnit;

    /**
     * Lights the flash lamp for a single update, at most once per 150 ms of race time.
     */
    private boolean showLapTime;

    /**
     * Region of the centred banner, 0 for none; every updateBanner call resets it first.
     */
    private int bannerRegion;

    /**
     * Latches true after the first accepted nitro input and this class never clears it, so later
     * nitro input falls through to the other controls.
     */
    private boolean pointerHandled;

    /**
     * Static, so shared by all instances: the time before which another shift tap is ignored, set
     * 500 ms past each accepted tap.
     */
    private static long lastTapTime = 0L;

    /**
     * Last accepted shift tap point; a new tap must lie more than 15 px away. Other controls and
     * pointer releases reset it to 0,0.
     */
    private int lastTapX;

    private int lastTapY;

    /**
     * True while any effect caption may still be live; each paint recomputes it while scanning the
     * queue.
     */
    private boolean effectsPending;

    // pairs of text colour and text id, indexed by effect id
    private int[] effectTable;

    /**
     * Loops step i by effectStride while below effectSlots, so queue entries start at 0, 2, 4, 6
     * and 8.
     */
    private int effectSlots;

    private int effectStride;

    // pairs of effect id and remaining display time
    private int[] effectQueue;

    /**
     * Pause menu, non-null while open; it then takes all key and pointer input.
     */
    protected InfoBubble menu;

    /**
     * Compared by identity in handle to tell OK from cancel.
     */
    private MenuItem menuOkItem;

    protected MenuItem menuCancelItem;

    /**
     * Class objects filled lazily by classFor on first use and shared by all instances.
     */
    private static Class dhClass;

    private static Class dyClass;

    private static Class loClass;

    private static Class insuranceFeatureClass;

    private static Class hbClass;

    private static Class itemListScreenClass;

    private static Class boosterEventsClass;

    private static Class raceResultScreenClass;

    private static Class tutorialStateClass;

    private static Class garageScreen2Class;

    /**
     * Per-update car motion: with throttle the car moves forward and checks overspeed, otherwise
     * it moves backward. In coast mode with throttle held near redline the accumulator grows by
     * delta and extra = accumulated cubed / 10^7, capped at 100. Example: an accumulator of 200
     * gives 0.8, 500 gives 12.5, and from 1000 on the cap applies.
     */
    private void updateCar(Driver car, float delta, boolean throttle) {
        // A null car is ignored.
        if (car == null)
            return;
        if (throttle) {
            car.moveForward(delta);
            car.checkOverspeed();
        } else {
            car.moveBackward(delta);
        }
        // The rpm threshold is redline minus 100: at redline 7000 the charge only builds above
        // 6900 rpm.
        if (this.coastMode && throttle &&
                car.getRpm() > car.getRedline() - 100.0F) {
            car.addAccumulated(delta);
            float extra = car.getAccumulated() * car.getAccumulated() * car.getAccumulated() / 1.0E7F;
            if (extra >= 100.0F)
                extra = 100.0F;
            car.setExtra(extra);
        }
    }

    /**
     * Example: with the factor at 0.65 and 16 ms updates, the lamp toggles on the 32nd update,
     * when 512 ms have piled up.
     */
    private void updateShiftFlag(float delta) {
        float ratio = this.playerSlot.car.getFactor();
        if (ratio > 0.6D && ratio <= 0.7D) {
            this.warningBlinkTime += delta;
            if (this.warningBlinkTime > 500.0F) {
                this.warningVisible = !this.warningVisible;
                this.warningBlinkTime = 0.0F;
            }
        } else if (ratio > 0.7D) {
            this.warningVisible = true;
        } else {
            this.warningVisible = false;
        }
    }

    /**
     * Handles race events after the base dispatch. For a truck-broken event, value 0 is the
     * breakdown type and value 1 the car, and only the player's car counts, matched by creation
     * time.
     */
    public final void onResult(Property args) {
        super.onResult(args);
        if (args.hasName(hb.truckBrokenEvent)) {
            Driver car = (Driver)args.getValue(1);
            if (this.playerSlot.isActive() && car != null) {
                ((Integer)args.getValue(0)).intValue();
            }
            if (this.opponentSlot.isActive() && car != null) {
                ((Integer)args.getValue(0)).intValue();
            }
            if (this.playerSlot != null && car != null && car.getCreationTime() == this.playerSlot.car.getCreationTime()) {
                // Types 4 and 2 set their own flag and also light gearAlert; type 5 returns before
                // gearAlert; any other type lights gearAlert alone.
                switch (((Integer)args.getValue(0)).intValue()) {
                    case 4:
                        this.useDigitalGauge = true;
                        break;
                    case 5:
                        this.overRevLight = true;
                        return;
                    case 2:
                        this.gearUpPending = true;
                        break;
                }
                this.gearAlert = true;
            }
        }
    }

    /**
     * Passes the action code to each slot that exists and is active; second may be null.
     */
    private static void advanceTimers(int action, Backdrop first, Backdrop second) {
        if (first != null && first.isActive())
            first.advance(action);
        if (second != null && second.isActive())
            second.advance(action);
    }

    /**
     * Only records the target; paint performs the switch at its end, after the frame is drawn.
     */
    private void setNextScreen(Class screenClass) {
        this.pendingScreenChange = true;
        this.nextScreenClass = screenClass;
    }

    /**
     * One frame: time is the elapsed ms. The state update runs first so the drawing shows this
     * frame's values.
     */
    public void paint(Graphics graphics, long time) {
        // Pausing freezes motion by feeding a zero delta to both the update and the road.
        long dt = this.paused ? 0L : time;
        updateState((int)dt);
        this.roadScene.draw(graphics, this.paused ? 0 : (int)dt);
        Driver car = this.playerSlot.car;
        if (this.dashboardImage != null) {
            int i;
            if (car.isBroken()) {
                // While isBroken() holds, the panel jitters by 2 px. After each gap of more than
                // 15 ms the offset goes 0, -2, 0, because a negative offset snaps back to 0.
                this.frameTimer = (int)(this.frameTimer + dt);
                if (this.frameTimer > 15) {
                    if (this.shakeOffset < 0) {
                        this.shakeOffset = 0;
                    } else {
                        this.shakeOffset -= 2;
                    }
                    this.frameTimer = 0;
                }
            } else if (car.getRpm() >= car.getRedline() * 0.95F && car
                    .getRpm() >= car.getLimit()) {
                this.frameTimer = (int)(this.frameTimer + dt);
                if (this.frameTimer > 15) {
                    if (this.shakeOffset < 0) {
                        this.shakeOffset = 0;
                    } else {
                        this.shakeOffset--;
                    }
                    this.frameTimer = 0;
                }
            }
            // Region 0 is 83 px tall, so the panel top is 240 - 83 + 2 = 159, plus the shake
            // offset.
            int panelY = 240 - this.spriteRegions[3] + 2 + this.shakeOffset;
            int baseY = panelY;
            // Region 0 is drawn with its right edge at x 160 and again mirrored with its left edge
            // there, making a symmetric panel.
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[0], this.spriteRegions[1], this.spriteRegions[2], this.spriteRegions[3], 0, 160, baseY, 24);
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[0], this.spriteRegions[1], this.spriteRegions[2], this.spriteRegions[3], 2, 160, baseY, 20);
            baseY += 54;
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[4], this.spriteRegions[5], this.spriteRegions[6], this.spriteRegions[7], 0, 25, baseY, 20);
            // Small dial angle in radians, 0.01745 converting from degrees: factor 0 points the
            // needle at 105 degrees and factor 1 at 15, 16 px out from the pivot at x 40.
            float angle = -(90.0F * car.getFactor() - 105.0F) * 0.01745F;
            int needleDx = (int)(16.0D * Math.sin(angle));
            int needleDy = (int)(16.0D * Math.cos(angle));
            int centerY = baseY + 18;
            graphics.setColor(-65536);
            graphics.drawLine(40, centerY, 40 - needleDx, centerY - needleDy);
            // A second line one pixel up and left thickens the needle.
            graphics.drawLine(39, centerY - 1, 40 - needleDx - 1, centerY - needleDy - 1);
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[8], this.spriteRegions[9], this.spriteRegions[10], this.spriteRegions[11], 0, 280, baseY, 20);
            // Lamps sit above the gear text: the alert lamp 31 px up, the over-rev lamp one pixel
            // higher, then the flash and warning lamps 40 px lower.
            baseY -= 31;
            if (this.gearAlert)
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[12], this.spriteRegions[13], this.spriteRegions[14], this.spriteRegions[15], 0, 144, baseY, 20);
            baseY--;
            if (this.overRevLight)
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[24], this.spriteRegions[25], this.spriteRegions[26], this.spriteRegions[27], 0, 165, baseY, 20);
            baseY++;
            baseY += 40;
            if (this.showLapTime)
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[16], this.spriteRegions[17], this.spriteRegions[18], this.spriteRegions[19], 0, 144, baseY, 20);
            if (this.warningVisible)
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[20], this.spriteRegions[21], this.spriteRegions[22], this.spriteRegions[23], 0, 162, baseY, 20);
            baseY -= 26;
            TextRenderer.setColor(-1);
            TextRenderer.drawText(graphics, "GEAR", 160, baseY, 17);
            baseY += 12;
            // Gears are 0-based inside the car; gear index 0 at standstill shows N instead of 1.
            int displayGear = car.getGear() + 1;
            TextRenderer.drawText(graphics, (displayGear == 1 && car.getVelocity() == 0.0F) ? "N" : ("" + displayGear), 160, baseY, 17);
            int lineTopY = baseY - 14;
            int lineBottomY = panelY + 60;
            graphics.setColor(-1);
            graphics.fillRect(144, lineTopY, 32, 1);
            graphics.fillRect(144, lineBottomY, 32, 1);
            baseY = panelY + 30;
            int gaugeCenterY = baseY;
            baseY += 33;
            int layerIndex;
            int maxDisplay;
            float redline = car.getRedline();
            // A redline above 6000 picks the 8000-rpm face at region 32, otherwise the 6000-rpm
            // face at 28; scale is degrees per rpm, 0.03 or 0.04.
            if (redline > 6000.0F) {
                layerIndex = 32;
                maxDisplay = 8000;
            } else {
                layerIndex = 28;
                maxDisplay = 6000;
            }
            float scale = 240.0F / maxDisplay;
            float needleAngle = -120.0F;
            if (!this.useDigitalGauge) {
                int threshold = car.getThreshold();
                int limit = car.getLimit();
                // At standstill the bands show the launch rpm window instead of the shift window.
                if (car.getVelocity() == 0.0F) {
                    threshold = car.getMinLaunchRpm();
                    limit = car.getMaxLaunchRpm();
                }
                // fillArc angles run counter-clockwise from 3 o'clock, so 210 - rpm * scale places
                // 0 rpm at 210 degrees. On the 8000 face a threshold of 3000 gives 120, a limit of
                // 6000 gives 30, and the red band starts at 210 - 240 + 4 = -26, spanning 56
                // degrees. A band whose edge angle is not above 0 is skipped.
                int startAngle = (int)(210.0F - threshold * scale);
                int endAngle = (int)(210.0F - limit * scale);
                int redStart = (int)(210.0F - maxDisplay * scale + 4.0F);
                if (endAngle > 0) {
                    graphics.setColor(-65536);
                    graphics.fillArc(202, gaugeCenterY, 66, 66, redStart, endAngle - redStart);
                }
                if (startAngle > 0) {
                    graphics.setColor(-16711936);
                    graphics.fillArc(202, gaugeCenterY, 66, 66, endAngle, startAngle - endAngle);
                }
                // Needle angle in the rotation used below, -120 at 0 rpm; 4000 rpm on the 8000
                // face gives 0, pointing straight up.
                needleAngle = -120.0F + car.getRpm() * scale;
            }
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[layerIndex], this.spriteRegions[layerIndex + 1], this.spriteRegions[layerIndex + 2], this.spriteRegions[layerIndex + 3], 0, 202, gaugeCenterY, 20);
            float sinA = (float)Math.sin(needleAngle * 0.01745F);
            float cosA = (float)Math.cos(needleAngle * 0.01745F);
            // Rotates the three needleBase corners by the angle into needlePoints; i steps over x,
            // y pairs.
            for (i = 0; i < 6; i += 2) {
                this.needlePoints[i] = this.needleBase[i] * cosA - this.needleBase[i + 1] * sinA;
                this.needlePoints[i + 1] = this.needleBase[i] * sinA + this.needleBase[i + 1] * cosA;
            }
            graphics.setColor(-65536);
            graphics.fillTriangle(235 + (int)this.needlePoints[0], baseY + (int)this.needlePoints[1], 235 + (int)this.needlePoints[2], baseY + (int)this.needlePoints[3], 235 + (int)this.needlePoints[4], baseY + (int)this.needlePoints[5]);
            // Region 36 is the pivot cap, centred on the needle pivot by anchor 3.
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[36], this.spriteRegions[37], this.spriteRegions[38], this.spriteRegions[39], 0, 235, baseY, 3);
            if (this.useDigitalGauge)
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[40], this.spriteRegions[41], this.spriteRegions[42], this.spriteRegions[43], 2, 202, gaugeCenterY, 20);
            baseY = panelY + 29;
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[this.speedoRegion], this.spriteRegions[this.speedoRegion + 1], this.spriteRegions[this.speedoRegion + 2], this.spriteRegions[this.speedoRegion + 3], 0, 52, baseY, 20);
            // The speed from kmToMilesFloat is clamped to 0..gaugeMaxSpeed before scaling, so the
            // needle never passes 120 degrees. Example: 140 on the 280 dial gives 140 * 0.857 -
            // 120, about 0, straight up.
            float speedAngle = (MathUtil.clamp(UnitConverter.kmToMilesFloat(car.getVelocity()), 0.0F, this.gaugeMaxSpeed) * this.speedScale - 120.0F) * 0.01745F;
            sinA = (float)Math.sin(speedAngle);
            cosA = (float)Math.cos(speedAngle);
            for (i = 0; i < 6; i += 2) {
                this.needlePoints[i] = this.needleBase[i] * cosA - this.needleBase[i + 1] * sinA;
                this.needlePoints[i + 1] = this.needleBase[i] * sinA + this.needleBase[i + 1] * cosA;
            }
            graphics.setColor(-65536);
            graphics.fillTriangle(85 + (int)this.needlePoints[0], baseY + 33 + (int)this.needlePoints[1], 85 + (int)this.needlePoints[2], baseY + 33 + (int)this.needlePoints[3], 85 + (int)this.needlePoints[4], baseY + 33 + (int)this.needlePoints[5]);
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[36], this.spriteRegions[37], this.spriteRegions[38], this.spriteRegions[39], 0, 85, baseY + 33, 3);
            if (this.useDigitalGauge)
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[40], this.spriteRegions[41], this.spriteRegions[42], this.spriteRegions[43], 0, 52, baseY, 20);
            // hudY is refreshed here on each frame, so the nitro touch area follows the panel,
            // shake included.
            if (this.effectRegion != -1) {
                this.hudOffset = 0;
                this.hudY = panelY + 8;
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[this.effectRegion], this.spriteRegions[this.effectRegion + 1], this.spriteRegions[this.effectRegion + 2], this.spriteRegions[this.effectRegion + 3], 0, 0, this.hudY, 20);
            }
            drawShiftButton(graphics);
            drawThrottleButton(graphics);
            // Middle overlay: two rotated copies of region 92 form a frame, the bands map values
            // at 2.4 degrees per unit, and the needle shows the car's extra charge.
            if (this.showTimeDelta) {
                int iconW = this.spriteRegions[94];
                int iconH = this.spriteRegions[95];
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[92], this.spriteRegions[93], iconW, iconH, 5, 160 - iconH, 120 - iconW / 2, 20);
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[92], this.spriteRegions[93], iconW, iconH, 4, 160, 120 - iconW / 2, 20);
                float degreesPerUnit = 2.4F;
                // Same 210-degree origin as the rpm dial: a value of 50 maps to 90 degrees and 100
                // to -30, where the red band starts.
                int lowAngle = (int)(210.0F - UpgradeEvents.getThresholdLow(car) * degreesPerUnit);
                int highAngle = (int)(210.0F - UpgradeEvents.getThresholdHigh(car) * degreesPerUnit);
                if (highAngle > 0) {
                    graphics.setColor(-65536);
                    graphics.fillArc(126, 86, 68, 68, -30, highAngle - -30);
                }
                if (lowAngle > 0) {
                    graphics.setColor(-16711936);
                    graphics.fillArc(126, 86, 68, 68, highAngle, lowAngle - highAngle);
                }
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[96], this.spriteRegions[97], this.spriteRegions[98], this.spriteRegions[99], 0, 160, 86, 24);
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[96], this.spriteRegions[97], this.spriteRegions[98], this.spriteRegions[99], 2, 160, 86, 20);
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[100], this.spriteRegions[101], this.spriteRegions[102], this.spriteRegions[103], 0, 138, 115, 20);
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[104], this.spriteRegions[105], this.spriteRegions[106], this.spriteRegions[107], 0, 160, 138, 17);
                // Extra runs 0..100, so this needle sweeps -120 to 120 degrees; 50 points straight
                // up.
                float extraAngle = (car.getExtra() * 2.4F - 120.0F) * 0.01745F;
                float sinB = (float)Math.sin(extraAngle);
                float cosB = (float)Math.cos(extraAngle);
                for (int j = 0; j < 6; j += 2) {
                    this.needlePoints[j] = this.needleBase[j] * cosB - this.needleBase[j + 1] * sinB;
                    this.needlePoints[j + 1] = this.needleBase[j] * sinB + this.needleBase[j + 1] * cosB;
                }
                graphics.setColor(-65536);
                graphics.fillTriangle(160 + (int)this.needlePoints[0], 120 + (int)this.needlePoints[1], 160 + (int)this.needlePoints[2], 120 + (int)this.needlePoints[3], 160 + (int)this.needlePoints[4], 120 + (int)this.needlePoints[5]);
                graphics.drawRegion(this.dashboardImage, this.spriteRegions[36], this.spriteRegions[37], this.spriteRegions[38], this.spriteRegions[39], 0, 160, 120, 3);
            }
        }
        // The banner region from updateBanner is centred on (160, 100).
        if (this.bannerRegion != 0)
            graphics.drawRegion(this.dashboardImage, this.spriteRegions[this.bannerRegion], this.spriteRegions[this.bannerRegion + 1], this.spriteRegions[this.bannerRegion + 2], this.spriteRegions[this.bannerRegion + 3], 0, 160, 100, 3);
        // Effect captions: each live entry loses this frame's delta, its y falls from 160 toward 0
        // over its 1500 ms, and its colour and text id come from effectTable at eff * 2. Example:
        // 750 ms left gives y 80. An entry reaching 0 is freed but still drawn this frame.
        if (this.effectsPending) {
            this.effectsPending = false;
            for (int i = 0; i < this.effectSlots; i += this.effectStride) {
                if (this.effectQueue[i] != 0) {
                    this.effectsPending = true;
                    int eff = this.effectQueue[i];
                    this.effectQueue[i + 1] = this.effectQueue[i + 1] - (int)dt;
                    if (this.effectQueue[i + 1] <= 0)
                        this.effectQueue[i] = 0;
                    int effY = (int)(this.effectQueue[i + 1] * 160 / 1500.0F);
                    int color = this.effectTable[eff << 1];
                    int msg = this.effectTable[(eff << 1) + 1];
                    String text = GameApp.strings.getString((short)msg).toUpperCase();
                    TextRenderer.setColor(color);
                    // Effects 7, 8 and 11 get region 68 on both sides of the text, the right copy
                    // mirrored, 10 px beyond the text edges measured from x 160.
                    if (eff == 7 || eff == 8 || eff == 11) {
                        int textW = TextRenderer.measure(text);
                        int leftX = (320 - textW) / 2;
                        int rightX = (320 + textW) / 2;
                        graphics.drawRegion(this.dashboardImage, this.spriteRegions[68], this.spriteRegions[69], this.spriteRegions[70], this.spriteRegions[71], 0, leftX - 10, effY - 6, 10);
                        graphics.drawRegion(this.dashboardImage, this.spriteRegions[68], this.spriteRegions[69], this.spriteRegions[70], this.spriteRegions[71], 2, rightX + 10, effY - 6, 6);
                    }
                    TextRenderer.drawText(graphics, text, 160, effY, 33);
                }
            }
        }
        // Mini track bar: left cap, the middle tile repeated under a clip, right cap, then the
        // markers. Marker x = 2 + min(trackWidth, position / finishDistance * trackWidth); a 20 px
        // marker gives trackWidth 296, so halfway along a 400 race puts it at x 150.
        if (this.showLapTimer) {
            this.lapTimeLabel.paint(graphics, dt);
            int roadHeight = this.hudRegions[3];
            graphics.drawRegion(this.roadImage, this.hudRegions[0], this.hudRegions[1], this.hudRegions[2], this.hudRegions[3], 0, 1, 1, 20);
            UiTiles.pushClip(graphics);
            int startX = 1 + this.hudRegions[2];
            int endX = 318 - this.hudRegions[2] - this.hudRegions[10];
            graphics.setClip(startX, 1, endX, roadHeight);
            for (int x = startX; x < endX; x += this.hudRegions[6])
                graphics.drawRegion(this.roadImage, this.hudRegions[4], this.hudRegions[5], this.hudRegions[6], this.hudRegions[7], 0, x, 1, 20);
            UiTiles.popClip(graphics);
            graphics.drawRegion(this.roadImage, this.hudRegions[8], this.hudRegions[9], this.hudRegions[10], this.hudRegions[11], 0, 319 - this.hudRegions[10], 1, 20);
            int trackWidth = 316 - this.miniImage.getWidth();
            if (this.opponentSlot.isActive()) {
                int ox = 2 + (int)Math.min(trackWidth, this.opponentSlot.car
                        .getPosition() / this.finishDistance * trackWidth);
                graphics.drawImage(this.opponentMiniImage, ox, 2, 20);
            }
            int px = 2 + (int)Math.min(trackWidth, car
                    .getPosition() / this.finishDistance * trackWidth);
            int py = 11;
            graphics.drawImage(this.miniImage, px, py, 20);
        }
        if (this.startBanner != null)
            this.startBanner.paint(graphics, dt);
        if (this.opponentBanner != null)
            this.opponentBanner.paint(graphics, dt);
        if (this.menu != null && !this.paused)
            this.menu.paint(graphics, dt);
        if (this.pendingScreenChange) {
            RaceAudio.setTrack(0);
            GameCanvas.changeScreen(this.nextScreenClass);
        }
    }

    /**
     * Anchor 36 is bottom-left, so the button hangs from y 242 plus shake; flickerPhase picks
     * region 88 and moves it 2 px left.
     */
    public final void drawShiftButton(Graphics graphics) {
        int x = 275 - (this.flickerPhase ? 2 : 0);
        int y = 242 + this.shakeOffset;
        int srcOffset = this.flickerPhase ? 88 : 84;
        graphics.drawRegion(this.dashboardImage, this.spriteRegions[srcOffset], this.spriteRegions[srcOffset + 1], this.spriteRegions[srcOffset + 2], this.spriteRegions[srcOffset + 3], 0, x, y, 36);
    }

    /**
     * Draws one quarter region four times around one point, mirrored or turned 180 degrees with
     * matching anchors, building a symmetric button. With region 60 (15 x 33) the point is (295,
     * 113) and the button spans x 280..310, y 80..146.
     */
    public final void drawThrottleButton(Graphics graphics) {
        if (this.throttleButtonShown) {
            int x = 320 - this.spriteRegions[62] - 10;
            int y = 80 + this.spriteRegions[63];
            int srcOffset = this.blinkPhase ? 64 : 60;
            int srcX = this.spriteRegions[srcOffset];
            int srcY = this.spriteRegions[srcOffset + 1];
            int srcW = this.spriteRegions[srcOffset + 2];
            int srcH = this.spriteRegions[srcOffset + 3];
            graphics.drawRegion(this.dashboardImage, srcX, srcY, srcW, srcH, 0, x, y, 40);
            graphics.drawRegion(this.dashboardImage, srcX, srcY, srcW, srcH, 2, x, y, 36);
            graphics.drawRegion(this.dashboardImage, srcX, srcY, srcW, srcH, 1, x, y, 24);
            graphics.drawRegion(this.dashboardImage, srcX, srcY, srcW, srcH, 3, x, y, 20);
        }
    }

    /**
     * Undoes init: detaches the services attached there, releases both slots, the road images and
     * the loaded images, and drops the references. It dereferences timeBuffer, so init must have
     * run.
     */
    public void release() {
        detachAll(new Class[] { hbClass, dyClass, loClass, insuranceFeatureClass });
        this.playerSlot.release();
        this.opponentSlot.release();
        this.roadScene.releaseImages();
        this.roadScene = null;
        GameCanvas.releaseImage(this.dashboardImage);
        GameCanvas.releaseImage(this.miniImage);
        GameCanvas.releaseImage(this.opponentMiniImage);
        GameCanvas.releaseImage(this.roadImage);
        this.miniImage = null;
        this.opponentMiniImage = null;
        this.roadImage = null;
        this.dashboardImage = null;
        this.timeBuffer.delete(0, this.timeBuffer.length());
        this.timeBuffer = null;
        this.timeUnit = null;
        if (this.startBanner != null)
            this.startBanner.release();
        if (this.opponentBanner != null)
            this.opponentBanner.release();
    }

    /**
     * Sets the screen up from the session before the first paint. The slots get their cars before
     * raceLogic.start and roadScene.start, and opponentSlot is released before an opponent, if
     * any, is set.
     */
    public void init() {
        this.timeBuffer = new StringBuffer();
        this.timeUnit = GameApp.strings.getString((short)311);
        attachAll(new Class[] { (hbClass == null) ? (hbClass = classFor("unnamed.hb")) : hbClass, (dyClass == null) ? (dyClass = classFor("unnamed.dy")) : dyClass, (loClass == null) ? (loClass = classFor("unnamed.lo")) : loClass, (insuranceFeatureClass == null) ? (insuranceFeatureClass = classFor("unnamed.InsuranceFeature")) : insuranceFeatureClass });
        this.finishDistance = this.session.getDistance();
        Driver car = this.session.getTruck();
        this.playerSlot.setCar(car);
        this.playerSlot.setPosition(this.playerSlot.x, 154);
        this.playerSlot.car.setState(this.playerListener);
        // Cars whose boosted wheel speed divided by 1000 exceeds 400 get the larger dial. isMetrics
        // picks 320 or 280 over 200 or 175, and speedScale keeps the 240-degree sweep.
        int maxKmH = VehicleStats.peakPowerBoosted(car) / 1000;
        if (maxKmH > 400) {
            this.speedoRegion = GameApp.settings.isMetrics() ? 48 : 56;
            this.gaugeMaxSpeed = GameApp.settings.isMetrics() ? 320 : 200;
        } else {
            this.speedoRegion = GameApp.settings.isMetrics() ? 44 : 52;
            this.gaugeMaxSpeed = GameApp.settings.isMetrics() ? 280 : 175;
        }
        this.speedScale = 240.0F / this.gaugeMaxSpeed;
        Driver opponent = this.session.getOpponent();
        this.opponentSlot.release();
        if (opponent != null) {
            this.opponentSlot.setCar(opponent);
            this.opponentSlot.setPosition(this.opponentSlot.x, 97);
            this.opponentSlot.car.setState(this.opponentListener);
        }
        this.raceLogic.start(this.playerSlot.car, this.opponentSlot.car);
        this.roadScene = new RoadScene();
        this.roadScene.start(this.playerSlot, this);
        if (this.opponentSlot.isActive())
            this.roadScene.setOpponent(this.opponentSlot);
        this.dashboardImage = GameCanvas.loadImage("dashboard.png");
        this.useDigitalGauge = this.isFreeRace();
        this.launchPending = VehicleStats.hasActiveBooster(this.playerSlot.car);
        // Region 108 marks a waiting booster before the race; state 5 turns it into 116.
        if (this.launchPending)
            this.effectRegion = 108;
        // Starts with a zero time so the label has text before the first update in state 5.
        this.lapTimeLabel = new TextLabel(0, "0.000" + this.timeUnit, 238, 20, 80);
        this.showLapTimer = !this.isFreeRace();
        this.playerSlot.setOffset(0.0F, 0.0F);
        if (this.opponentSlot.isActive())
            this.opponentSlot.setOffset(0.0F, 0.0F);
        this.playerSlot.advance(1);
        this.miniImage = GameCanvas.loadTintedImage("mini.png", this.playerSlot.car.getBodyColors().row, false);
        if (this.opponentSlot.isActive()) {
            this.opponentMiniImage = GameCanvas.loadTintedImage("mini.png", this.opponentSlot.car.getBodyColors().row, false);
        }
        this.roadImage = GameCanvas.loadImage("mini_road.png");
        this.startBanner = new TextLabel(-1, dy.getPlayerCountry() + " " + dy.getPlayerName(), 20, 74, 120);
        this.startBanner.visible = false;
        if (this.opponentSlot.isActive()) {
            this.opponentBanner = new TextLabel(-1, this.session.getSubtitle() + " " + this.session.getTitle(), 20, 17, 120);
            this.opponentBanner.visible = false;
        }
        // Banners appear for the five listed targets only when raceLogic.hasNoSaved() is false,
        // and for career only when the title differs from string 64; otherwise they stay hidden.
        Object target = this.session.getTarget();
        if (target == ShortValues.QUICK || target == ShortValues.FACE_TO_FACE || target == ShortValues.TIMED || target == ShortValues.TOURNAMENT || target == ShortValues.BLIND) {
            if (!this.raceLogic.hasNoSaved())
                showBanners();
        } else if (target == ShortValues.CAREER) {
            if (!this.session.getTitle().equals(GameApp.strings.getString((short)64)))
                showBanners();
        }
        // Both hooks point back at this screen; entering state 2 swaps the gear listener back to
        // the default handler.
        car.setStepHandler(new MilestoneTrigger(this));
        car.gearListener = new ScreenListener(this);
    }

    /**
     * True when the target is keyK or the car's body type is 1.
     */
    private boolean hasFreeNitro() {
        return !(this.session.getTarget() != ShortValues.keyK && this.playerSlot.car.getBodyType() != 1);
    }

    private void showBanners() {
        if (this.startBanner != null)
            this.startBanner.visible = true;
        if (this.opponentBanner != null)
            this.opponentBanner.visible = true;
    }

    /**
     * A free race is target BLIND. It hides the lap timer, banners and time-delta overlay, and
     * starts on the digital gauge.
     */
    public final boolean isFreeRace() {
        return !(this.session.getTarget() != ShortValues.BLIND);
    }

    /**
     * Starts the race proper: hides the overlay and enters state 5, whose entry raises
     * race-started and the green light.
     */
    public final void resumeRace() {
        this.showTimeDelta = false;
        setState(5);
    }

    /**
     * Runs on every throttle press; empty here and overridable.
     */
    protected void onReset() {}

    /**
     * One update per frame, chosen by state; vibration and timer action 7 for both slots then run
     * in every state.
     */
    protected void updateState(int delta) {
        switch (this.state) {
            case 0:
                this.showTimeDelta = !isFreeRace();
                // A full charge of 100 ends coast mode at once: effect 9 is queued, a HUD item
                // added and state 3 entered.
                if (this.playerSlot.car.getExtra() >= 100.0F) {
                    queueEffect(9);
                    this.hud.addPrimary(new ConfigLoader(ItemListScreen.COLOR_F, this.playerSlot.car));
                    setState(3);
                    break;
                }
                updateCar(this.playerSlot.car, delta, this.throttleHeld);
                break;
            // setState(3) arms the deadline; once it passes, the overlay is hidden and the
            // deadline cleared.
            case 3:
                if (this.startDeadline != 0L &&
                        this.startDeadline < System.currentTimeMillis()) {
                    this.startDeadline = 0L;
                    this.showTimeDelta = false;
                }
                this.opponentSlot.tick();
                updateShiftFlag(delta);
                updateCar(this.playerSlot.car, delta, this.throttleHeld);
                // roadScene is reset only on the first update in state 3.
                if (!this.launched) {
                    this.launched = true;
                    this.roadScene.reset();
                }
                updateBanner(this.playerSlot.car.getPhase());
                this.roadScene.updateScroll();
                break;
            case 7:
                this.showTimeDelta = false;
                this.blinkTimer += delta;
                if (this.blinkTimer > 400) {
                    this.blinkTimer = 0;
                    this.blinkPhase = !this.blinkPhase;
                }
                this.opponentSlot.tick();
                if (!this.coastMode) {
                    if (this.throttleHeld)
                        this.holdTime += delta;
                    if (this.holdTime > 1000.0F)
                        setState(0);
                }
                updateCar(this.playerSlot.car, delta, this.throttleHeld);
                break;
            case 5:
                if (!this.paused) {
                    // The waiting-booster indicator turns into its racing form on the first update
                    // here.
                    if (this.effectRegion == 108)
                        this.effectRegion = 116;
                    updateFlicker(delta);
                    if (this.launched && !this.shiftBlocked && dy.isPlayable(this.session.getTarget())) {
                        // The breakdown roll takes the delta in seconds; a non-negative type is
                        // raised through raceLogic.
                        int breakType = this.insurance.rollBreakdown(this.playerSlot.car, delta / 1000.0F);
                        if (breakType >= 0)
                            this.raceLogic.raiseTruckBroken(this.playerSlot.car, breakType);
                    }
                    advanceTimers(5, this.playerSlot, null);
                    // lastFlashTime keeps the elapsed-ms value of the last flash, so showLapTime
                    // lights for one update per 150 ms of elapsed time.
                    if (this.playerSlot.car.isEnabled() && this.lastFlashTime + 150.0F <= this.playerSlot.car.getTicks()) {
                        this.lastFlashTime = this.playerSlot.car.getTicks();
                        this.showLapTime = true;
                    } else {
                        this.showLapTime = false;
                    }
                    if (this.showLapTimer) {
                        // Example: 12045 ms becomes "12.045" plus the unit, and 5007 ms becomes
                        // "5.007" through both zero pads.
                        int ms = this.playerSlot.car.getTicks();
                        this.timeBuffer.delete(0, this.timeBuffer.length());
                        this.timeBuffer.append(ms / 1000);
                        int millis = ms % 1000;
                        this.timeBuffer.append('.');
                        if (millis < 100)
                            this.timeBuffer.append('0');
                        if (millis < 10)
                            this.timeBuffer.append('0');
                        this.timeBuffer.append(millis).append(this.timeUnit);
                        this.lapTimeLabel.setText(this.timeBuffer.toString(), true);
                    }
                    updateShiftFlag(delta);
                    this.playerSlot.car.updateFactor(delta);
                    advanceTimers(2, this.playerSlot, this.opponentSlot);
                    // Reaching finishDistance switches to state 2 before this update's sub-steps
                    // run.
                    if (this.playerSlot.car.getPosition() >= this.finishDistance) {
                        setState(2);
                        break;
                    }
                    // Motion advances in fixed 4 ms slices: a delta of 18 gives 4 slices covering
                    // 16 ms, and a delta under 4 gives none.
                    int steps = delta / 4;
                    for (int i = 0; i < steps; i++) {
                        this.playerSlot.step(4, this.finishDistance);
                        this.opponentSlot.advanceBy(4, this.finishDistance);
                    }
                    updatePositions(delta);
                    updateBanner(this.playerSlot.car.getZone());
                    this.roadScene.updateScroll();
                }
                break;
            case 2:
                advanceTimers(2, this.playerSlot, this.opponentSlot);
                if (!this.warmedUp)
                    this.warmedUp = true;
                // Rounded down to a multiple of 4, at least 4: delta 17 gives 16, delta 3 gives 4.
                int stepDelta = delta / 4 << 2;
                if (stepDelta == 0)
                    stepDelta = 4;
                this.opponentSlot.advanceBy(stepDelta, this.finishDistance);
                this.playerSlot.step(stepDelta);
                updatePositions(stepDelta);
                this.roadScene.updateScroll();
                if (this.playerSlot.car.getVelocity() <= 0.0F)
                    setState(6);
                break;
            case 4:
                this.playerSlot.car.resetBoosts();
                if (this.opponentSlot.isActive())
                    this.opponentSlot.car.resetBoosts();
                // Maps redline to audio track 1..4: 4000 gives 1, 6000 gives 3 (1800 / 825
                // truncates to 2, plus 1), and 8000 gives 4 after the cap.
                int tier = (int)((this.playerSlot.car.getRedline() - 4200.0F) / 825.0F);
                tier = Math.max(tier + 1, 1);
                tier = Math.min(tier, 4);
                RaceAudio.setTrack(tier);
                setState(7);
                break;
        }
        VibrationController.vibrateForEvent(this.state, this.playerSlot.car);
        advanceTimers(7, this.playerSlot, this.opponentSlot);
    }

    /**
     * Maps a phase or zone code to a banner: 5 to region 80, 6 to 72, 4 to 76; there is none in
     * state 3 or in a free race.
     */
    private void updateBanner(int banner) {
        this.bannerRegion = 0;
        if (banner != 0 && this.state != 3 && !isFreeRace())
            switch (banner) {
                case 5:
                    this.bannerRegion = 80;
                    break;
                case 6:
                    this.bannerRegion = 72;
                    break;
                case 4:
                    this.bannerRegion = 76;
                    break;
            }
    }

    /**
     * Stores the new state and runs its entry work; state 1 has none. State 6 ends by calling
     * setState(1), so state reads 1 afterwards.
     */
    protected void setState(int newState) {
        this.state = newState;
        switch (newState) {
            case 0:
                this.blinkPhase = false;
                this.holdTime = 0.0F;
                this.coastMode = true;
                break;
            case 3:
                // A deadline that is still armed is kept if state 3 is entered again.
                if (this.startDeadline == 0L) {
                    this.startDeadline = System.currentTimeMillis() + 500L;
                }
                this.blinkPhase = false;
                this.coastMode = false;
                break;
            case 4:
                this.throttleButtonShown = false;
                break;
            case 5:
                this.raceLogic.raiseRaceStarted(this.playerSlot.car);
                this.session.triggerGreenLight();
                this.shiftEnabled = true;
                this.throttleButtonShown = false;
                // Queues the car's phase code as an effect caption.
                queueEffect(this.playerSlot.car.getPhase());
                if (this.startBanner != null)
                    this.startBanner.visible = false;
                if (this.opponentBanner != null)
                    this.opponentBanner.visible = false;
                break;
            case 7:
                this.shiftBlocked = this.insurance.isInsurable(this.playerSlot.car, this.session.getTarget());
                this.gearUpPending = false;
                this.throttleButtonShown = true;
                break;
            case 2:
                this.shiftEnabled = false;
                if (this.opponentSlot.isActive()) {
                    // With an opponent, effect 7 when its time is not below the player's, else 8;
                    // a solo race gets 11.
                    queueEffect(this.opponentSlot.car.getTicks() >= this.playerSlot.car.getTicks() ? 7 : 8);
                } else {
                    queueEffect(11);
                }
                this.raceLogic.clearSaved();
                this.session.finish();
                this.session.getTruck().gearListener = EventListener.DEFAULT_HANDLER;
                break;
            case 6:
                this.opponentSlot.finish(this.finishDistance);
                setNextScreen((raceResultScreenClass == null) ? (raceResultScreenClass = classFor("unnamed.RaceResultScreen")) : raceResultScreenClass);
                setState(1);
                break;
        }
    }

    /**
     * Turns race positions into screen offsets at 28.88889 px per unit, passing car speed divided
     * by 3.6. While the two positions sum to under 6.3 both are used as they are; past that they
     * are spread around 3.15. Example: 10 and 8 give 4.15 and 2.15. The player's offset is clamped
     * to 0..80, the opponent's is not.
     */
    private void updatePositions(float delta) {
        float leftDist;
        if (this.opponentSlot.isActive()) {
            float rightDist;
            // once the cars drift apart, both are placed around their midpoint
            if (this.playerSlot.car.getPosition() < 3.1499999F + this.playerSlot.car
                    .getPosition() / 2.0F - this.opponentSlot.car
                    .getPosition() / 2.0F) {
                leftDist = this.playerSlot.car.getPosition();
                rightDist = this.opponentSlot.car.getPosition();
            } else {
                leftDist = 3.1499999F + this.playerSlot.car.getPosition() / 2.0F - this.opponentSlot.car
                        .getPosition() / 2.0F;
                rightDist = 3.1499999F - this.playerSlot.car.getPosition() / 2.0F + this.opponentSlot.car
                        .getPosition() / 2.0F;
            }
            this.opponentSlot.updateSpeed(rightDist * 28.88889F, delta, this.opponentSlot.car
                    .getVelocity() / 3.6F);
        } else {
            leftDist = this.playerSlot.car.getPosition();
        }
        float leftVelocity = MathUtil.clamp(leftDist * 28.88889F, 0.0F, 80.0F);
        this.playerSlot.updateSpeed(leftVelocity, delta, this.playerSlot.car
                .getVelocity() / 3.6F);
    }

    /**
     * Shifts up only when the car allows it; the zone code is queued as a caption and raceLogic is
     * told with code 2.
     */
    protected void shiftGear() {
        if (this.gearUpPending)
            return;
        if (this.playerSlot.car.canShiftUp()) {
            queueEffect(this.playerSlot.car.getZone());
            this.raceLogic.onGearUp(2, this.playerSlot.car);
        }
    }

    protected final void updateFlicker(float dt) {
        // Flicker only advances in gear 0. Every 400 ms it swaps the shift button between regions
        // 84 and 88 and shifts it 2 px left.
        if (this.playerSlot.car.getGear() == 0) {
            this.flickerTimer += dt;
            if (this.flickerTimer > 400.0F) {
                this.flickerTimer = 0.0F;
                this.flickerPhase = !this.flickerPhase;
            }
        }
    }

    /**
     * Key routing: an open menu takes every key; otherwise -8 and -7 open the pause menu, and
     * other keys try throttle, shift and nitro in turn, stopping at the first that takes them.
     */
    public void onKeyPressed(int key) {
        if (this.menu != null) {
            this.menu.handleKey(key);
        } else if (key == -8 || key == -7) {
            buildPauseMenu();
        } else if (!handleThrottleButton(0, 0, true, key) &&
                !handleShiftTap(0, 0, key)) {
            handleNitroTap(0, 0, key);
        }
    }

    /**
     * Only the throttle reacts to a key release, and only while no menu is open.
     */
    public final void onKeyReleased(int key) {
        if (this.menu == null)
            handleThrottleButton(0, 0, false, key);
    }

    /**
     * A drag acts as a press: menu first, then throttle, nitro, and shift only when nothing else
     * took the point.
     */
    public final void onPointerDragged(int x, int y) {
        if (this.menu != null) {
            this.menu.pressAt(x, y);
            // Resetting the last tap point makes the shift button's distance check measure from 0,0.
            this.lastTapX = 0;
            this.lastTapY = 0;
        } else if (handleThrottleButton(x, y, true, 0)) {
            this.lastTapX = 0;
            this.lastTapY = 0;
        } else if (handleNitroTap(x, y, 0)) {
            this.lastTapX = 0;
            this.lastTapY = 0;
        } else {
            handleShiftTap(x, y, 0);
        }
    }

    /**
     * From 0,0 any point in the shift box, where x is at least 270, is over 15 px away, so the
     * next shift tap always passes the distance check.
     */
    public final void onPointerReleased(int x, int y) {
        this.lastTapX = 0;
        this.lastTapY = 0;
        if (this.menu != null) {
            this.menu.releaseAt(x, y);
        } else {
            handleThrottleButton(x, y, false, 0);
        }
    }

    private boolean handleNitroTap(int x, int y, int key) {
        // Accepts key -6, or a touch within x -10..60 and y hudY-10..hudY+60. hudY is only
        // set in paint while an indicator region is shown. The event is consumed even outside
        // state 5.
        if (!this.pointerHandled && (key == -6 || (x > -10 && x < 60 && y > this.hudY - 10 && y < this.hudY + 60))) {
            // Nitro only acts in state 5 with a booster waiting.
            if (this.state == 5 && this.launchPending) {
                int stage = VehicleStats.nitroCharges(this.playerSlot.car);
                // Nitro is free when hasFreeNitro() is true (target keyK or body type 1). Otherwise it
                // needs hasNitro for the car's top stage, and it is only spent if fireNitro
                // succeeds.
                if (hasFreeNitro() || this.account.hasNitro(stage)) {
                    this.launchPending = false;
                    this.effectRegion = 120;
                    if (this.playerSlot.car.fireNitro()) {
                        this.raceLogic.addPoints(this.playerSlot.car);
                        if (!hasFreeNitro())
                            this.account.spendNitro(stage);
                    }
                } else {
                    GameCanvas.showMessage(GameApp.strings.getString((short)426), 2000);
                }
            }
            this.pointerHandled = true;
            return true;
        }
        return false;
    }

    /**
     * Touch path, key 0: the point must be inside the box, after the static 500 ms cooldown, and
     * more than 15 px from the last accepted tap. With region 84 (74 x 83) the box is x 270..354,
     * y 152..245.
     */
    private boolean handleShiftTap(int x, int y, int key) {
        boolean pressed = false;
        if (this.shiftEnabled) {
            if (key == 0) {
                long now;
                // lastTapTime is set 500 ms ahead, so this stays false for 500 ms after an
                // accepted tap.
                if ((now = System.currentTimeMillis()) - lastTapTime > 0L) {
                    int w = this.spriteRegions[86];
                    int h = this.spriteRegions[87];
                    int left = 270;
                    int top = 240 - (h + 10 - 5);
                    int right = left + w + 10;
                    int bottom = top + h + 10;
                    if (x >= left && x <= right && y >= top && y <= bottom &&
                            (this.lastTapX - x) * (this.lastTapX - x) + (this.lastTapY - y) * (this.lastTapY - y) > 225) {
                        this.lastTapX = x;
                        this.lastTapY = y;
                        lastTapTime = now + 500L;
                        pressed = true;
                    }
                }
            } else if (key == 1) {
                pressed = true;
            }
            // key 1 counts as a press without the hit box. Either way, the tap acts only in
            // state 5 when not pauseLocked, and it pushes the flicker timer back by 10 s.
            if (pressed && this.state == 5 && !this.pauseLocked) {
                this.flickerPhase = false;
                this.flickerTimer = -10000.0F;
                shiftGear();
                return true;
            }
        }
        return false;
    }

    /**
     * Touch box: w = (15 + 5) * 2 = 40, giving x 270..310 and y 75..151 around the drawn button;
     * keys 8 and 53 also hit it. Returns whether the input hit the control, even when the release
     * changes no state.
     */
    private boolean handleThrottleButton(int x, int y, boolean pressed, int key) {
        boolean clicked = false;
        if (this.throttleButtonShown) {
            if (key == 0) {
                int w = this.spriteRegions[62] + 5 << 1;
                int left = 310 - w;
                int top = 75;
                int right = left + w;
                int bottom = top + (this.spriteRegions[63] + 5 << 1);
                if (x >= left && x <= right && y >= top && y <= bottom) {
                    clicked = true;
                }
            } else if (key == 8 || key == 53) {
                clicked = true;
            }
            if (clicked) {
                // A press holds the throttle and freezes the blink for 10 s. A release lets go
                // and, in coast mode or before launch within 1000 ms of holding, queues
                // the rating and moves to state 3.
                if (pressed) {
                    onReset();
                    this.throttleHeld = true;
                    this.blinkPhase = false;
                    this.blinkTimer = -10000;
                    this.cancelRequested = true;
                } else {
                    this.throttleHeld = false;
                    if (this.coastMode || (!this.launched && this.holdTime <= 1000.0F)) {
                        int rating = UpgradeEvents.getRating(this.playerSlot.car);
                        queueEffect(rating);
                        if (rating == 10) {
                            this.raceLogic.onFinish(this.playerSlot.car);
                            this.hud.addPrimary(new ConfigLoader(ItemListScreen.COLOR_E, this.playerSlot.car));
                        }
                        setState(3);
                    }
                }
            }
        }
        return clicked;
    }

    public final boolean isPopup() {
        return false;
    }

    /**
     * Places the effect in the last free entry found, or else in the entry with the least time
     * left, the first on ties, and gives it 1500 ms. Effect id 0 marks a free entry, so queueing 0
     * shows nothing.
     */
    private void queueEffect(int effect) {
        this.effectsPending = true;
        int slot = -1;
        int i;
        for (i = 0; i < this.effectSlots; i += this.effectStride) {
            if (this.effectQueue[i] == 0)
                slot = i;
        }
        int timer;
        if (slot == -1) {
            // no free slot: reuse the one closest to expiring
            timer = Integer.MAX_VALUE;
            for (i = 0; i < this.effectSlots; i += this.effectStride) {
                if (this.effectQueue[i + 1] < timer) {
                    timer = this.effectQueue[i + 1];
                    slot = i;
                }
            }
        }
        this.effectQueue[slot] = effect;
        this.effectQueue[slot + 1] = 1500;
    }

    protected void buildPauseMenu() {
        Object target = this.session.getTarget();
        int infoId = 0;
        if (target == ShortValues.TOURNAMENT) {
            infoId = 440;
        } else if (target == ShortValues.FACE_TO_FACE) {
            infoId = 441;
        }
        // Text ids 440 and 441 are appended for targets TOURNAMENT and FACE_TO_FACE. The menu is
        // 240 wide, centred on the 320x240 screen, with cancel focused.
        this.menu = new InfoBubble();
        this.menu.width = 240;
        this.menu.setTitle(GameApp.strings.getString((short)120));
        this.menu.setText(GameApp.strings.getString((short)35) + (
                (infoId > 0) ? (" " + GameApp.strings.getString((short)infoId)) : ""));
        this.menu.setIconState(2);
        this.menuOkItem = new MenuItem(1, GameApp
                .strings.getString((short)422).toUpperCase(), 60, this);
        this.menu.setLeftButton(this.menuOkItem);
        this.menuCancelItem = new MenuItem(1, GameApp
                .strings.getString((short)252).toUpperCase(), 60, this);
        this.menu.setRightButton(this.menuCancelItem);
        this.menuCancelItem.focus();
        // Width is set before layout, and the centring reads menu.height after it; a height of 100
        // puts the menu at (40, 70).
        this.menu.layout();
        this.menu.setPosition((320 - this.menu.width) / 2, (240 - this.menu.height) / 2);
    }

    public void handle(Object result) {
        if (result == this.menuOkItem || result == this.menuCancelItem) {
            // Only OK aborts the race. Stage 0 moves to 1 and opens GarageScreen2, isBroken also
            // opens it, and otherwise the next screen is null. Both buttons close the menu.
            if (result == this.menuOkItem) {
                // The session and the saved race are cleared before the next screen is chosen; the
                // switch itself waits for the end of paint.
                this.session.notifyAborted();
                this.raceLogic.discardSaved();
                if (((TutorialState)GameApp.registry.get((tutorialStateClass == null) ? (tutorialStateClass = classFor("unnamed.TutorialState")) : tutorialStateClass)).getStage() == 0) {
                    ((TutorialState)GameApp.registry.get((tutorialStateClass == null) ? (tutorialStateClass = classFor("unnamed.TutorialState")) : tutorialStateClass)).setStage(1);
                    setNextScreen((garageScreen2Class == null) ? (garageScreen2Class = classFor("unnamed.GarageScreen2")) : garageScreen2Class);
                } else if (this.playerSlot.car.isBroken()) {
                    setNextScreen((garageScreen2Class == null) ? (garageScreen2Class = classFor("unnamed.GarageScreen2")) : garageScreen2Class);
                } else {
                    setNextScreen(null);
                }
            }
            this.menu.clear();
            this.menu = null;
            this.menuOkItem = null;
            this.menuCancelItem = null;
        }
    }

    /**
     * Turns the checked lookup failure into an error; results are cached in the ...Class fields.
     */
    private static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cls) {
            throw new NoClassDefFoundError(cls.getMessage());
        }
    }

    /**
     * Gathers the race services from GameApp.registry by class and fills the fixed tables; images
     * and cars come later in init.
     */
    public RaceScreen2() {
        Class cls = (dhClass == null) ? (dhClass = classFor("unnamed.dh")) : dhClass;
        this.raceLogic = (dh)GameApp.registry.get(cls);
        cls = (dyClass == null) ? (dyClass = classFor("unnamed.dy")) : dyClass;
        this.session = (dy)GameApp.registry.get(cls);
        cls = (loClass == null) ? (loClass = classFor("unnamed.lo")) : loClass;
        this.account = (lo)GameApp.registry.get(cls);
        cls = (insuranceFeatureClass == null) ? (insuranceFeatureClass = classFor("unnamed.InsuranceFeature")) : insuranceFeatureClass;
        this.insurance = (InsuranceFeature)GameApp.registry.get(cls);
        cls = (hbClass == null) ? (hbClass = classFor("unnamed.hb")) : hbClass;
        GameApp.registry.get(cls);
        cls = (itemListScreenClass == null) ? (itemListScreenClass = classFor("unnamed.ItemListScreen")) : itemListScreenClass;
        this.hud = (ItemListScreen)GameApp.registry.get(cls);
        cls = (boosterEventsClass == null) ? (boosterEventsClass = classFor("unnamed.BoosterEvents")) : boosterEventsClass;
        GameApp.registry.get(cls);
        // Replaced in init by session.getDistance().
        this.finishDistance = 400;
        this.nextScreenClass = null;
        this.spriteRegions = new int[] { 0, 0, 200, 83, 200, 0, 15, 23, 200, 23, 15, 23,
                200, 57, 15, 10, 200, 46, 15, 11, 200, 67, 14, 11,
                215, 0, 11, 11, 0, 83, 66, 50, 66, 83, 66, 50,
                215, 11, 10, 10, 132, 83, 66, 50, 0, 133, 66, 51,
                66, 133, 66, 51, 0, 184, 66, 51, 66, 184, 66, 51,
                226, 0, 15, 33, 215, 33, 18, 36, 200, 78, 30, 22,
                241, 0, 26, 25, 241, 25, 26, 25, 233, 50, 26, 25,
                132, 133, 74, 83, 206, 100, 78, 85, 267, 0, 85, 42,
                259, 49, 34, 48, 247, 75, 12, 14, 267, 42, 41, 7,
                206, 185, 31, 48, 237, 185, 31, 48, 268, 185, 31, 48,
                299, 185, 31, 48 };
        // -1 means no indicator region.
        this.effectRegion = -1;
        this.startDeadline = 0L;
        this.needleBase = new int[] { -3, 0, 0, -31, 3, 0 };
        this.needlePoints = new float[6];
        this.hudRegions = new int[] { 0, 0, 2, 19, 2, 0, 40, 19, 42, 0, 8, 19 };
        this.opponentListener = new OwnerProxy(this);
        this.lastTapX = 0;
        this.lastTapY = 0;
        this.effectsPending = false;
        // Effect e uses entries 2e and 2e + 1; twelve pairs cover effect ids 0..11.
        this.effectTable = new int[] {
                -16777216, -1, -16711936, 273, -1, 146, -65536, 190, -16711936, 274,
                -1, 147, -65536, 268, -256, 438, -1, 436, -65536, 270,
                -16711936, 54, -256, 126 };
        this.effectSlots = 10;
        this.effectStride = 2;
        // Twenty ints, two per entry.
        this.effectQueue = new int[this.effectSlots * this.effectStride];
    }
}
