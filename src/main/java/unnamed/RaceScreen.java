/*
 * Runs one drag race on screen. load() takes the player car and an optional rival from the
 * session, loads the dashboard, mini-map and road images, and builds the HUD and name labels;
 * releaseImages() frees them again. On each frame, paint() advances the state machine in update()
 * by the frame time (zero while paused), then draws the HUD, dashboard gauges, queued text
 * messages, the distance bar, the labels and any pause menu. Integer states chain through
 * setState(), whose entry actions run once per change: 4 lights the countdown and moves to 7,
 * holding the slider leads to 0 and releasing it to 3, abort() enters 5, reaching the session
 * distance gives 2, and stopping gives 6, which picks the next screen and parks in 1. Key and
 * pointer handlers route input to the pause menu, the slider, the launch area and the highlight
 * button, sharing flags with update(), and the screen switch itself happens at the end of paint().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.telrilin.dragracing.Assets;
import com.telrilin.dragracing.Countdown;
import com.telrilin.dragracing.Drawing;

/**
 * Gets car messages through handleMessage() and pause-menu clicks through onButton(). Each field
 * belongs to one screen instance, except the cached Class objects and lastClickTime, which are
 * static.
 */
public class RaceScreen extends GameScreen implements GameScreen2, ActionListener {
    /**
     * Set when the player's car reports code 2 and cleared on entering state 7; while it is set,
     * tryLaunch() does nothing.
     */
    private boolean shifted = false;
    /**
     * True from entering state 0 until entering state 3; it enables nitro in updateCar() and lets
     * a slider release in checkMenuTap() end the hold.
     */
    private boolean started;
    protected boolean paused;
    private boolean tuned;
    /**
     * Milliseconds the slider has been held in state 7 before the start; above 1000 the screen
     * moves to state 0, which zeroes it again.
     */
    protected float elapsedTime;
    /**
     * Starts at 4 so that the first update() lights the countdown; assign it through setState() so
     * the entry actions run.
     */
    protected int state = 4;
    private TextLabel timeLabel;
    /**
     * False when the session is WAITING at load time; it gates the race timer text and the
     * distance bar in paint().
     */
    private boolean showDashboard;
    /**
     * Computed once in load(); the first accepted press in checkRetryButton() clears it, so only
     * one purchase goes through.
     */
    private boolean canUpgrade;
    private boolean boosted;
    protected final Racer rival = new Racer();
    /**
     * Milliseconds gathered while the rev fraction sits in the blink band; each time it passes 500
     * the shift light toggles and the timer restarts.
     */
    private float rampTimer;
    protected final Racer player = new Racer();
    private TextLabel playerLabel;
    private TextLabel rivalLabel;
    /**
     * Attached to the player's car in load(); the rival gets rivalListener instead.
     */
    private final CarListener playerListener = new RaceCarListener(this);
    private dh driverPanel;
    protected final dy session;
    private lo account;
    private gn autoShifter;
    protected final gh eventBus;
    private Hud hud;
    private boolean finished;
    /**
     * Race distance taken from session.getDistance() in load(); 400 only holds before that. State
     * 5 ends when the player's distance reaches it, and the distance bar maps the range from 0 to
     * barScale onto its width.
     */
    private int barScale = 400;
    private boolean dragPending;
    /**
     * Shift light drawn from region 20; updateGearTimer() decides whether it is lit.
     */
    private boolean blinkOn;
    /**
     * Set by handleMessage() for the player's car and never cleared here; it draws region 12 on
     * the dashboard.
     */
    private boolean flagA;
    /**
     * Set by handleMessage() only for code 5; it draws region 24.
     */
    private boolean flagB;
    private Class nextScreen = null;
    /**
     * Raised by setNextScreen(); paint() checks it last and switches to nextScreen, which may be
     * null.
     */
    private boolean screenChanged;
    /**
     * Holds the elapsed value at which showBest last fired, not a speed; state 5 compares later
     * elapsed values against it.
     */
    private float peakSpeed;
    protected Image dashboardImage;
    private Image miniImage;
    private Image rivalMiniImage;
    private Image roadImage;
    /**
     * Source rectangles in dashboard.png, four ints each as x, y, width and height, so every
     * drawRegion() reads a base index that is a multiple of 4. Index 0 is the 200x83 half
     * dashboard, 28 and 32 are the two tachometer faces, 36 is the needle cap, 44 to 56 are the
     * speedometer faces, and 108 to 120 are the three highlight images.
     */
    protected int[] spriteRegions = new int[] {
            0, 0, 200, 83,
            200, 0, 15, 23,
            200, 23, 15, 23,
            200, 57, 15, 10,
            200, 46, 15, 11, 
            200, 67, 14, 11,
            215, 0, 11, 11,
            0, 83, 66, 50,
            66, 83, 66, 50,
            215, 11, 10, 10,
            
            132, 83, 66, 50,
            0, 133, 66, 51,
            66, 133, 66, 51,
            0, 184, 66, 51,
            66, 184, 66, 51,
            226, 0, 15, 33,
            215, 33, 18, 36,
            200, 78, 30, 22,
            241, 0, 26, 25,
            241, 25, 26, 25,
            
            233, 50, 26, 25,
            132, 133, 74, 83,
            206, 100, 78, 85,
            267, 0, 85, 42,
            259, 49, 34, 48,
            247, 75, 12, 14,
            267, 42, 41, 7,
            206, 185, 31, 48,
            237, 185, 31, 48,
            268, 185, 31, 48,
            
            299, 185, 31, 48
    };
    /**
     * True while the player's car has reported code 4 or the session was WAITING at load; the
     * tachometer then skips its arcs, keeps its needle at rest and gets region 40 laid over both
     * dials.
     */
    private boolean coastMode;

    /**
     * Looks up the screen's services once per instance and caches each Class in a static field on
     * first use; loadClass() turns a missing class into NoClassDefFoundError. The hb and ei
     * lookups keep no reference.
     */
    public RaceScreen() {
        driverPanel = (dh) Registry.locator.get(garageClass == null ? (garageClass = loadClass("dh")) : garageClass);
        session = (dy) Registry.locator.get(sessionClass == null ? (sessionClass = loadClass("dy")) : sessionClass);
        account = (lo) Registry.locator.get(accountClass == null ? (accountClass = loadClass("lo")) : accountClass);
        autoShifter = (gn) Registry.locator.get(shifterClass == null ? (shifterClass = loadClass("gn")) : shifterClass);
        Registry.locator.get(soundClass == null ? (soundClass = loadClass("hb")) : soundClass);
        eventBus = (gh) Registry.locator.get(eventBusClass == null ? (eventBusClass = loadClass("gh")) : eventBusClass);
        Registry.locator.get(prefsClass == null ? (prefsClass = loadClass("ei")) : prefsClass);
    }

    /**
     * Advances a car by delta milliseconds. With flag set (the slider held) it accelerates and
     * integrates, otherwise it coasts. A null car returns at once, so callers need no null check.
     */
    private void updateCar(Car car, float delta, boolean flag) {
        if (car == null) return;

        if (flag) {
            car.accelerate(delta);
            car.integrate();
        } else {
            car.coast(delta);
        }

        // Nitro fires only after the start, with the slider held, and within 100 rpm of the
        // redline. The drain grows with the cube of the mass: mass 800 gives 512000000/10000000 =
        // 51.2, while mass 1000 or more reaches the cap of 100.
        if (started && (flag && car.getRpm() > car.getRedline() - 100.0F)) {
            car.useNitro(delta);
            
            float drain = (car.getMass() * car.getMass() * car.getMass()) / 10000000.0F;
            if (drain >= 100.0F) {
                drain = 100.0F;
            }
            
            car.drain(drain);
        }
    }

    /**
     * Drives the shift light from the rev fraction. Between 0.6 (exclusive) and 0.7 it toggles
     * every 500 ms or more of frame time; above 0.7 it stays on, and at 0.6 or below it is off.
     */
    private void updateGearTimer(float delta) {
        float fraction;
        if ((fraction = player.car.getFraction()) > 0.6 && fraction <= 0.7) {
            rampTimer += delta;
            
            if (rampTimer > 500.0F) {
                blinkOn = !blinkOn;
                rampTimer = 0.0F;
            }
        } else {
            if (fraction > 0.7) {
                blinkOn = true;
            } else {
                blinkOn = false;
            }
        }
    }

    /**
     * Lets the superclass handle the message first, then reacts only to messages flagged
     * hb.CHANGED that carry a car in slot 1 and an Integer code in slot 0.
     */
    public final void handleMessage(Message message) {
        super.handleMessage(message);

        if (message.has(hb.CHANGED)) {
            Car car = (Car) message.get(1);

            if (player.isActive() && car != null) {
                ((Integer) message.get(0)).intValue();
            }

            if (rival.isActive() && car != null) {
                ((Integer) message.get(0)).intValue();
            }

            // Only messages for the player's own car, matched by id, set dashboard flags. Code 2
            // also sets shifted and code 4 sets coastMode; code 5 sets only flagB and returns
            // early; every other code, 2 and 4 included, sets flagA.
            if (player != null && car != null) {
                if (car.getId() == player.car.getId()) {
                    switch ((Integer) message.get(0)) {
                    case 2:
                        shifted = true;
                        break;
                    case 4:
                        coastMode = true;
                        break;
                    case 5:
                        flagB = true;
                        return;
                    }
                    
                    flagA = true;
                }
            }
        }
    }

    /**
     * Sends the same shift step to each racer that is non-null and active; update() passes null as
     * the second racer when only the player should move.
     */
    private static void applyDelta(int delta, Racer first, Racer second) {
        if (first != null && first.isActive()) {
            first.shift(delta);
        }
        if (second != null && second.isActive()) {
            second.shift(delta);
        }
    }

    /**
     * Records the target only; the switch happens at the end of the next paint() so that the
     * current frame finishes drawing.
     */
    private void setNextScreen(Class screenClass) {
        screenChanged = true;
        this.nextScreen = screenClass;
    }

    public void paint(Graphics graphics, long delta) {
        // Pausing feeds zero time to update(), the HUD, the labels and the message timers, so the
        // scene freezes but is still drawn.
        long dt = paused ? 0L : delta;
        update((int) dt);
        hud.paint(graphics, paused ? 0 : (int) dt);

        Car car = player.car;
        if (dashboardImage != null) {
            // A spinning car shakes the dashboard. Every tick longer than 15 ms moves gearOffset
            // from 0 to -2 and from any negative value back to 0, so the panel jumps two pixels up
            // and down.
            if (car.isSpinning()) {
                gearAnimTick = (int) (gearAnimTick + dt);
                if (gearAnimTick > 15) {
                    if (gearOffset < 0) {
                        gearOffset = 0;
                    } else {
                        gearOffset -= 2;
                    }
                    gearAnimTick = 0;
                }
            } else if (car.getRpm() >= car.getRedline() * 0.95F && car.getRpm() >= car.getTargetRpm()) {
                gearAnimTick = (int) (gearAnimTick + dt);
                if (gearAnimTick > 15) {
                    if (gearOffset < 0) {
                        gearOffset = 0;
                    } else {
                        gearOffset--;
                    }
                    gearAnimTick = 0;
                }
            }

            // draw dashboard
            int dashY = 240 - spriteRegions[3] + 2 + gearOffset;
            // dashY is 240 - 83 + 2 + gearOffset, so 159 at rest, which bottom-aligns the 83-pixel
            // half two pixels past the 240-pixel screen edge; the mirrored copy at x=200 completes
            // the 400-pixel panel.
            graphics.drawRegion(dashboardImage, spriteRegions[0], spriteRegions[1], spriteRegions[2], spriteRegions[3], Sprite.TRANS_NONE, 0, dashY, Graphics.TOP | Graphics.LEFT);

            graphics.drawRegion(dashboardImage, spriteRegions[0], spriteRegions[1], spriteRegions[2], spriteRegions[3], Sprite.TRANS_MIRROR, 200, dashY, Graphics.TOP | Graphics.LEFT);
            graphics.drawRegion(dashboardImage, spriteRegions[4], spriteRegions[5], spriteRegions[6], spriteRegions[7], Sprite.TRANS_NONE, 65, dashY + 54, Graphics.TOP | Graphics.LEFT);

            // The small gauge needle sweeps from 105 degrees at fraction 0 down to 15 degrees at
            // fraction 1 (0.01745 converts degrees to radians). At fraction 0.5 the angle is 60
            // degrees, giving x2=13 and y2=8, so the line runs from (80, dashY+72) to (67,
            // dashY+64).
            float angle = -(90.0F * car.getFraction() - 105.0F) * 0.01745F;
            int x2 = (int) (16.0 * Math.sin(angle));
            int y2 = (int) (16.0 * Math.cos(angle));
            // -65536 is opaque red; the second line, shifted one pixel up and left, thickens the
            // needle.
            graphics.setColor(-65536);
            graphics.drawLine(80, dashY + 54 + 18, 80 - x2, dashY + 54 + 18 - y2);
            graphics.drawLine(79, dashY + 54 + 18 - 1, 80 - x2 - 1, dashY + 54 + 18 - y2 - 1);

            graphics.drawRegion(dashboardImage, spriteRegions[8], spriteRegions[9], spriteRegions[10], spriteRegions[11], Sprite.TRANS_NONE, 320, dashY + 54, Graphics.TOP | Graphics.LEFT);

            // flagA, flagB, showBest and blinkOn each add one indicator on the central strip
            // around x 184 to 205; none of them is cleared in paint().
            if (flagA) {
                graphics.drawRegion(dashboardImage, spriteRegions[12], spriteRegions[13], spriteRegions[14], spriteRegions[15], Sprite.TRANS_NONE, 184, dashY + 23, Graphics.TOP | Graphics.LEFT);
            }

            if (flagB) {
                graphics.drawRegion(dashboardImage, spriteRegions[24], spriteRegions[25], spriteRegions[26], spriteRegions[27], Sprite.TRANS_NONE, 205, dashY + 22, Graphics.TOP | Graphics.LEFT);
            }

            if (showBest) {
                graphics.drawRegion(dashboardImage, spriteRegions[16], spriteRegions[17], spriteRegions[18], spriteRegions[19], Sprite.TRANS_NONE, 184, dashY + 63, Graphics.TOP | Graphics.LEFT);
            }

            // draw blink
            if (blinkOn) {
                graphics.drawRegion(dashboardImage, spriteRegions[20], spriteRegions[21], spriteRegions[22], spriteRegions[23], Sprite.TRANS_NONE, 202, dashY + 63, Graphics.TOP | Graphics.LEFT);
            }

            // draw current gear
            TextDraw.setColor(-1);
            TextDraw.draw(graphics, "GEAR", 200, dashY + 37, Graphics.TOP | Graphics.HCENTER);
            // Gears are stored zero-based, so gear 2 prints 3; first gear at zero speed prints N
            // instead of 1.
            TextDraw.draw(graphics, (car.getGear() + 1 == 1 && car.getSpeed() == 0.0F) ? "N" : Integer.toString(car.getGear() + 1), 200, dashY + 49,
                    Graphics.TOP | Graphics.HCENTER);

            graphics.setColor(-1);
            graphics.fillRect(184, dashY + 35, 32, 1);
            graphics.fillRect(184, dashY + 60, 32, 1);

            // draw tachometer
            int tacho_y = dashY + 30;
            // The pivot sits 33 pixels below the face top, the centre of the 66x66 arc box drawn
            // at x=242, so the arcs and the needle share the centre (275, needle_y).
            int needle_y = tacho_y + 33;

            // dial range depends on whether the redline is above 6000
            int arcAngle = 240;
            int dialRpm = car.getRedline() > 6000.0F ? 8000 : 6000;
            // With a redline above 6000 the dial covers 8000 rpm over 240 degrees, 0.03 degrees
            // per rpm; otherwise 6000 rpm, 0.04 degrees per rpm. faceIdx picks the printed face
            // that matches.
            float degPerRpm = (float)arcAngle / dialRpm;
            float startAngle = -120.0F;
            int faceIdx = car.getRedline() > 6000.0F ? 32 : 28;

            // In coastMode the arcs are skipped and startAngle stays at -120, so the needle rests
            // at the zero mark.
            if (!coastMode) {
                int shiftEnd = car.getGearRpm();
                int shiftStart = car.getTargetRpm();

                if (car.getSpeed() == 0.0F) {
                    // standing still
                    shiftEnd = car.getNeutralRpm();
                    shiftStart = car.getNeutralTarget();
                }

                // fillArc angles run counterclockwise from three o'clock, and 210 degrees marks
                // zero rpm. On an 8000 dial with gearRpm 6000 and targetRpm 5000, arcStart = 30,
                // arcMid = 60 and arcEnd = 210 - 240 + 4 = -26.
                int arcStart = (int)(210.0F - shiftEnd * degPerRpm);
                int arcMid = (int)(210.0F - shiftStart * degPerRpm);
                int arcEnd = (int)(210.0F - dialRpm * degPerRpm + 4.0F);

                // The red band spans from arcEnd up to arcMid (-26 to 60 in the example), covering
                // targetRpm to near the top of the dial.
                if (arcMid > 0) {
                    graphics.setColor(0xFFFF0000);
                    graphics.fillArc(242, tacho_y, 66, 66, arcEnd, arcMid - arcEnd);
                }

                // The green band is drawn over the red from arcMid to arcStart, a negative span
                // (60 to 30 in the example) that covers targetRpm to gearRpm, so red stays visible
                // only above gearRpm.
                if (arcStart > 0) {
                    graphics.setColor(0xFF00FF00);
                    graphics.fillArc(242, tacho_y, 66, 66, arcMid, arcStart - arcMid);
                }

                // The needle angle is measured from straight up: 0 rpm gives -120, 4000 rpm on an
                // 8000 dial gives 0 (upright), and 8000 gives +120.
                startAngle = -120.0F + car.getRpm() * degPerRpm;
            }

            graphics.drawRegion(dashboardImage, spriteRegions[faceIdx], spriteRegions[faceIdx + 1], spriteRegions[faceIdx + 2], spriteRegions[faceIdx + 3],
                    Sprite.TRANS_NONE, 242, tacho_y, Graphics.TOP | Graphics.LEFT);

            // sinA and cosA rotate the needle triangle around its pivot; the same matrix is reused
            // below for the speedometer and the big gauge.
            float sinA = (float) Math.sin(startAngle * 0.01745F);
            float cosA = (float) Math.cos(startAngle * 0.01745F);

            // Rotates the triangle (-3,0), (0,-31), (3,0), whose tip points up. At -120 degrees
            // the tip lands near (-27, 15), pointing down and to the left.
            for (int k = 0; k < 6; k += 2) {
                needlePoints[k] = needleOffsets[k] * cosA - needleOffsets[k + 1] * sinA;
                needlePoints[k + 1] = needleOffsets[k] * sinA + needleOffsets[k + 1] * cosA;
            }

            graphics.setColor(0xFFFF0000);
            graphics.fillTriangle(275 + (int) needlePoints[0], needle_y + (int) needlePoints[1], 275 + (int) needlePoints[2], needle_y + (int) needlePoints[3],
                    275 + (int) needlePoints[4], needle_y + (int) needlePoints[5]);
            // Anchor 3 is HCENTER|VCENTER, which centres the 10x10 cap on the pivot and hides the
            // triangle's base.
            graphics.drawRegion(dashboardImage, spriteRegions[36], spriteRegions[37], spriteRegions[38], spriteRegions[39], Sprite.TRANS_NONE, 275, needle_y, 3);

            if (coastMode) {
                graphics.drawRegion(dashboardImage, spriteRegions[40], spriteRegions[41], spriteRegions[42],
                        spriteRegions[43], Sprite.TRANS_MIRROR, 242, tacho_y, Graphics.TOP | Graphics.LEFT);
            }

            // draw speedometer
            int speed_y = dashY + 29;
            int speed_needle_y = speed_y + 33;

            // barOffset was chosen in load() from the car and the display; the face centre x 92 +
            // 33 = 125 matches the needle pivot below.
            graphics.drawRegion(dashboardImage, spriteRegions[barOffset], spriteRegions[barOffset + 1], spriteRegions[barOffset + 2], spriteRegions[barOffset + 3],
                    Sprite.TRANS_NONE, 92, speed_y, Graphics.TOP | Graphics.LEFT);

            float speed = SpeedUnits.toDisplay(car.getSpeed());
            // The speed is clamped so the needle never passes the end of the dial. With
            // maxDisplaySpeed 200, speedScale is 1.2, so 100 gives an angle of 0 (upright) and 200
            // gives +120.
            speed = MathUtil.clamp(speed, 0.0f, maxDisplaySpeed);
            
            startAngle = -120.0F + speed * speedScale;

            sinA = (float) Math.sin(startAngle * 0.01745F);
            cosA = (float) Math.cos(startAngle * 0.01745F);

            for (int k = 0; k < 6; k += 2) {
                needlePoints[k] = needleOffsets[k] * cosA - needleOffsets[k + 1] * sinA;
                needlePoints[k + 1] = needleOffsets[k] * sinA + needleOffsets[k + 1] * cosA;
            }

            graphics.setColor(0xFFFF0000);
            graphics.fillTriangle(125 + (int) needlePoints[0], speed_needle_y + (int) needlePoints[1], 125 + (int) needlePoints[2], speed_needle_y + (int) needlePoints[3],
                    125 + (int) needlePoints[4], speed_needle_y + (int) needlePoints[5]);
            graphics.drawRegion(dashboardImage, spriteRegions[36], spriteRegions[37], spriteRegions[38], spriteRegions[39], Sprite.TRANS_NONE, 125, speed_needle_y, 3);

            if (coastMode) {
                graphics.drawRegion(dashboardImage, spriteRegions[40], spriteRegions[41], spriteRegions[42],
                        spriteRegions[43], Sprite.TRANS_NONE, 92, speed_y, Graphics.TOP | Graphics.LEFT);
            }

            // Positions the highlight button and stores its corner in touchX and touchY, which
            // checkRetryButton() uses as its hit box; before the first such paint both are 0.
            if (highlightIndex != -1) {
                touchX = 40;
                touchY = dashY + 8;
                graphics.drawRegion(dashboardImage, spriteRegions[highlightIndex], spriteRegions[highlightIndex + 1], spriteRegions[highlightIndex + 2], spriteRegions[highlightIndex + 3],
                        Sprite.TRANS_NONE, touchX, touchY, Graphics.TOP | Graphics.LEFT);
            }

            drawCountdown(graphics);
            drawPanel(graphics);

            // Big central gauge, shown from state 0 until 500 ms into state 3 or until abort().
            // Its two 85x42 halves are rotated into 42x85 pieces on either side of x=200, centred
            // on (200,120).
            if (bigGaugeVisible) {
                int w = spriteRegions[94];
                int h = spriteRegions[95];
                graphics.drawRegion(dashboardImage, spriteRegions[92], spriteRegions[93], w, h, Sprite.TRANS_ROT90, 200 - h, 120 - w / 2, Graphics.TOP | Graphics.LEFT);
                graphics.drawRegion(dashboardImage, spriteRegions[92], spriteRegions[93], w, h, Sprite.TRANS_MIRROR_ROT270, 200, 120 - w / 2, Graphics.TOP | Graphics.LEFT);

                // Both gauge values map at 2.4 degrees per unit from 210 down to -30. A value of
                // 50 gives 90, straight up.
                int speedArc = (int)(210.0F - UpgradeService.speedGauge(car) * 2.4F);
                int rpmArc = (int)(210.0F - UpgradeService.rpmGauge(car) * 2.4F);

                // Red fills from -30 up to rpmArc, so it covers everything above the rpmGauge
                // value.
                if (rpmArc > 0) {
                    graphics.setColor(0xFFFF0000);
                    graphics.fillArc(166, 86, 68, 68, -30, rpmArc + 30);
                }

                // Green covers the span between the rpmArc and speedArc angles, drawn after the
                // red band.
                if (speedArc > 0) {
                    graphics.setColor(0xFF00FF00);
                    graphics.fillArc(166, 86, 68, 68, rpmArc, speedArc - rpmArc);
                }

                graphics.drawRegion(dashboardImage, spriteRegions[96], spriteRegions[97], spriteRegions[98], spriteRegions[99],
                        Sprite.TRANS_NONE, 200, 86, Graphics.TOP | Graphics.RIGHT);
                graphics.drawRegion(dashboardImage, spriteRegions[96], spriteRegions[97], spriteRegions[98], spriteRegions[99],
                        Sprite.TRANS_MIRROR, 200, 86, Graphics.TOP | Graphics.LEFT);
                graphics.drawRegion(dashboardImage, spriteRegions[100], spriteRegions[101], spriteRegions[102], spriteRegions[103],
                        Sprite.TRANS_NONE, 178, 115, Graphics.TOP | Graphics.LEFT);
                graphics.drawRegion(dashboardImage, spriteRegions[104], spriteRegions[105], spriteRegions[106], spriteRegions[107],
                        Sprite.TRANS_NONE, 200, 120 + 18, Graphics.TOP | Graphics.HCENTER);

                // The needle uses the same 2.4 scale offset by -120: percent 0 points to -120, 50
                // points straight up and 100 points to +120.
                float ff = car.getPercent() * 2.4F;

                sinA = (float) Math.sin((ff - 120.0F) * 0.01745F);
                cosA = (float) Math.cos((ff - 120.0F) * 0.01745F);

                for (int i = 0; i < 6; i += 2) {
                    needlePoints[i] = needleOffsets[i] * cosA - needleOffsets[i + 1] * sinA;
                    needlePoints[i + 1] = needleOffsets[i] * sinA + needleOffsets[i + 1] * cosA;
                }

                graphics.setColor(0xFFFF0000);

                graphics.fillTriangle(200 + (int) needlePoints[0], 120 + (int) needlePoints[1],
                        200 + (int) needlePoints[2], 120 + (int) needlePoints[3],
                        200 + (int) needlePoints[4], 120 + (int) needlePoints[5]
                        );
                graphics.drawRegion(dashboardImage, spriteRegions[36], spriteRegions[37], spriteRegions[38], spriteRegions[39],
                        Sprite.TRANS_NONE, 200, 120, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // overlayIndex comes from updateOverlay(): 0 means none, 72, 76 or 80 picks a 26x25 icon
        // centred at (200,100).
        if (overlayIndex != 0) {
            graphics.drawRegion(dashboardImage, spriteRegions[overlayIndex], spriteRegions[overlayIndex + 1],
                    spriteRegions[overlayIndex + 2], spriteRegions[overlayIndex + 3], Sprite.TRANS_NONE, 200, 100, Graphics.HCENTER | Graphics.VCENTER);
        }

        // hasOverlay drops to false and is raised again only if some slot still holds an id, so an
        // empty queue stops the scan on the next frame.
        if (hasOverlay) {
            hasOverlay = false;

            for (int i = 0; i < messageSlots; i += messageStride) {
                if (messageQueue[i] != 0) {
                    hasOverlay = true;

                    int idx = messageQueue[i];
                    // Remaining lifetime in milliseconds, reduced by the frame time; a slot is
                    // emptied when it comes out at 0.
                    int ttl = messageQueue[i + 1] - (int) dt;

                    if (ttl == 0) {
                        messageQueue[i] = 0;
                    }

                    messageQueue[i + 1] = ttl;
                    // The text rises as time runs out: a fresh message (1500) sits at y=160,
                    // halfway (750) at y=80.
                    int y = (int) (ttl * 160 / 1500.0F);
                    // messages stores pairs of colour and string id, so message idx reads entries
                    // idx*2 and idx*2+1.
                    int color = messages[idx << 1];
                    String text = Registry.strings.text((short) messages[(idx << 1) + 1]).toUpperCase();

                    TextDraw.setColor(color);

                    // Messages 7, 8 and 11 get a side ornament (region 68) ten pixels outside each
                    // end of the text. For text 100 wide, the left piece ends at x=140 and the
                    // mirrored one starts at x=260.
                    if (idx == 7 || idx == 8 || idx == 11) {
                        int textWidth = TextDraw.measure(text);

                        graphics.drawRegion(dashboardImage, spriteRegions[68], spriteRegions[69],
                                spriteRegions[70], spriteRegions[71], Sprite.TRANS_NONE, (400 - textWidth) / 2 - 10, y - 6, Graphics.VCENTER | Graphics.RIGHT);
                        graphics.drawRegion(dashboardImage, spriteRegions[68], spriteRegions[69],
                                spriteRegions[70], spriteRegions[71], Sprite.TRANS_MIRROR, (textWidth + 400) / 2 + 10, y - 6, Graphics.VCENTER | Graphics.LEFT);
                    }

                    // 0x21 is BOTTOM|HCENTER, so y is the baseline of the centred text.
                    TextDraw.draw(graphics, text, 200, y, 0x21);
                }
            }
        }

        if (this.showDashboard) {
            timeLabel.paint(graphics, dt);
            int h = dashLayout[3];

            // dashLayout holds a 2-pixel left cap, a 40-pixel middle tile and an 8-pixel right
            // cap. The tiles fill x from 3 to 388 under a clip, and the right cap sits at 391 so
            // the bar ends at 399.
            graphics.drawRegion(roadImage, dashLayout[0], dashLayout[1], dashLayout[2], dashLayout[3], Sprite.TRANS_NONE, 1, 1, Graphics.TOP | Graphics.LEFT);
            Drawing.begin(graphics);
            int start = 1 + dashLayout[2];
            int end = 398 - dashLayout[2] - dashLayout[10];

            graphics.setClip(start, 1, end, h);

            for (int i = start; i < end; i += dashLayout[6]) {
                graphics.drawRegion(roadImage, dashLayout[4], dashLayout[5], dashLayout[6],
                        dashLayout[7], Sprite.TRANS_NONE, i, 1, Graphics.TOP | Graphics.LEFT);
            }

            Drawing.end(graphics);
            graphics.drawRegion(roadImage, dashLayout[8], dashLayout[9], dashLayout[10],
                    dashLayout[11], Sprite.TRANS_NONE, 399 - dashLayout[10], 1, Graphics.TOP | Graphics.LEFT);

            // The icon's travel width leaves room for the mini car itself inside the 400-pixel
            // bar, with a 2-pixel margin on each side.
            int screenWidth = 396 - miniImage.getWidth();

            if (rival.isActive()) {
                // The ratio of distance to barScale scales the travel width, capped so that an
                // icon past the finish stays at the right end. The rival runs on the upper row
                // (y=2) and the player on y=11.
                int rivalX = 2 + (int) Math.min(screenWidth, (float) (rival.car.getDistance() / barScale * screenWidth));

                graphics.drawImage(rivalMiniImage, rivalX, 2, Graphics.TOP | Graphics.LEFT);
            }

            int playerX = 2 + (int) Math.min(screenWidth, (float) (car.getDistance() / barScale * screenWidth));

            graphics.drawImage(miniImage, playerX, 11, Graphics.TOP | Graphics.LEFT);
        }
        
        if (playerLabel != null) {   
            playerLabel.paint(graphics, dt);
        }
        if (rivalLabel != null) {
            rivalLabel.paint(graphics, dt);
        }
        if (menu != null && !paused) {
            menu.paint(graphics, dt);
        }

        // Runs after all drawing so that the switching frame is complete; Countdown.show(0) clears
        // the start lights first.
        if (screenChanged) {
            Countdown.show(0);
            Assets.showScreen(nextScreen);
        }
    }

    /**
     * Draws the launch button bottom-anchored at y 242 + gearOffset so it shakes with the
     * dashboard. blinkState swaps the 74x83 image for the 78x85 one and moves it two pixels left
     * to keep it centred.
     */
    public final void drawCountdown(Graphics graphics) {
        int x = 315 - (blinkState ? 2 : 0);
        int countdown_idx = blinkState ? 88 : 84;

        graphics.drawRegion(dashboardImage, spriteRegions[countdown_idx], spriteRegions[countdown_idx + 1],
                spriteRegions[countdown_idx + 2], spriteRegions[countdown_idx + 3],
                Sprite.TRANS_NONE, x, 242 + gearOffset, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * The slider is built from four copies of one 15x33 piece, mirrored and rotated around (375,
     * 113), so the shape spans 30x66. blinkPhase switches between the two pieces.
     */
    public final void drawPanel(Graphics graphics) {
        if (sliderVisible) {
            int x = 400 - spriteRegions[62] - 10;
            int y = 80 + spriteRegions[63];

            int idx = blinkPhase ? 64 : 60;

            graphics.drawRegion(dashboardImage, spriteRegions[idx], spriteRegions[idx + 1],
                    spriteRegions[idx + 2], spriteRegions[idx + 3],
                    Sprite.TRANS_NONE, x, y, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawRegion(dashboardImage, spriteRegions[idx], spriteRegions[idx + 1],
                    spriteRegions[idx + 2], spriteRegions[idx + 3], 
                    Sprite.TRANS_MIRROR, x, y, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawRegion(dashboardImage, spriteRegions[idx], spriteRegions[idx + 1],
                    spriteRegions[idx + 2], spriteRegions[idx + 3],
                    Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.TOP | Graphics.RIGHT);
            graphics.drawRegion(dashboardImage, spriteRegions[idx], spriteRegions[idx + 1],
                    spriteRegions[idx + 2], spriteRegions[idx + 3],
                    Sprite.TRANS_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Undoes load(): resets both racers, releases the HUD, images and labels, and nulls the
     * buffers. load() must run again before the next paint() or update(), since both dereference
     * hud, dashboardImage and timeBuffer.
     */
    public void releaseImages() {
        player.reset();
        rival.reset();
        hud.release();
        hud = null;
        Assets.release(dashboardImage);
        Assets.release(miniImage);
        Assets.release(rivalMiniImage);
        Assets.release(roadImage);
        miniImage = null;
        rivalMiniImage = null;
        roadImage = null;
        dashboardImage = null;
        timeBuffer.delete(0, timeBuffer.length());
        timeBuffer = null;
        timeSuffix = null;
        
        if (playerLabel != null) {
            playerLabel.release();
        }
        if (rivalLabel != null) {
            rivalLabel.release();
        }
    }

    /**
     * Must run before the first paint(). It sets up the timer text, preloads classes, binds the
     * session cars to the racers, chooses gauge scales, loads the images, builds the HUD and
     * labels, and attaches the launch and finish listeners to the player's car.
     */
    public void load() {
        timeBuffer = new StringBuffer();
        timeSuffix = Registry.strings.text((short) 311);

        preload(new Class[] {
                soundClass == null ? (soundClass = loadClass("hb")) : soundClass,
                sessionClass == null ? (sessionClass = loadClass("dy")) : sessionClass,
                accountClass == null ? (accountClass = loadClass("lo")) : accountClass,
                shifterClass == null ? (shifterClass = loadClass("gn")) : shifterClass,
        });

        // barScale is fixed here for the whole race; moveCars(), the distance bar and the
        // end-of-run check in state 5 all read it.
        barScale = session.getDistance();
        Car playerCar = session.getPlayer();
        player.setCar(playerCar);
        player.setPosition(player.lane, 154);
        player.car.addListener(playerListener);
        
        // A lapTime()/1000 above 400 selects faces 48/56 with top speeds 320/200, otherwise 44/52
        // with 280/175; isWide() picks the first of each pair.
        if (Economy.lapTime(playerCar) / 1000 > 400) {
            barOffset = Registry.display.isWide() ? 48 : 56;
            maxDisplaySpeed = Registry.display.isWide() ? 320 : 200;
        } else {
            barOffset = Registry.display.isWide() ? 44 : 52;
            maxDisplaySpeed = Registry.display.isWide() ? 280 : 175;
        }
        // Spreads the display range over the 240-degree dial, for example 240/175 ≈ 1.37 degrees
        // per unit.
        speedScale =  240.0F / maxDisplaySpeed;
        
        Car rivalCar = session.getRival();
        // The rival racer is reset even when the session has no rival car, and listeners and
        // images are added only when one exists.
        rival.reset();
        
        if (rivalCar != null) {
            rival.setCar(rivalCar);
            rival.setPosition(rival.lane, 97);
            rival.car.addListener(rivalListener);
        }

        driverPanel.setCars(player.car, rival.car);
        hud = new Hud();
        hud.init(player, this);

        if (rival.isActive()) {
            hud.attachRival(rival);
        }

        dashboardImage = Assets.loadImage("dashboard.png");
        
        // A WAITING session starts with the tachometer frozen (coastMode) and without the timer
        // and distance bar.
        coastMode = isWaiting();
        canUpgrade = Economy.canUpgrade(player.car);
        
        // 108 shows the first highlight image; state 5 advances it to 116, and a purchase in
        // checkRetryButton() sets 120.
        if (canUpgrade) {
            highlightIndex = 108;
        }
        
        timeLabel = new TextLabel(0, "0.000" + timeSuffix, 318, 20, 80);
        showDashboard = !isWaiting();
        player.setPosition(0.0F, 0.0F);
        
        if (rival.isActive()) {
            rival.setPosition(0.0F, 0.0F);
        }
        
        player.shift(1);
        
        PaintScheme paintScheme = player.car.getPaint();
        miniImage = Assets.loadImage("mini.png", paintScheme.palette, false);
        
        if (rival.isActive()) {
            PaintScheme rivalPaintScheme = rival.car.getPaint();

            rivalMiniImage = Assets.loadImage("mini.png", rivalPaintScheme.palette, false);
        }
        
        roadImage = Assets.loadImage("mini_road.png");
        // Name labels start hidden. They become visible below for the listed race states unless
        // driverPanel.isReady(), or for IDLE unless the rival track equals string 64; entering
        // state 5 hides them again.
        playerLabel = new TextLabel(-1, (dy.getPlayerName() + " " + dy.getPlayerTrack()), 20, 74, 120);
        playerLabel.visible = false;
        
        if (rival.isActive()) {
            rivalLabel = new TextLabel(-1, (session.getRivalName() + " " + session.getRivalTrack()), 20, 17, 120);
            rivalLabel.visible = false;
        }
        
        Object raceState = session.getState();
        
        if (raceState == RaceState.STARTING ||
                raceState == RaceState.WON ||
                raceState == RaceState.PREPARING ||
                raceState == RaceState.LOST ||
                raceState == RaceState.WAITING) {
            if (!driverPanel.isReady()) {
                setLabelsVisible();
            }
        } else if (raceState == RaceState.IDLE) {
            if (!session.getRivalTrack().equals(Registry.strings.text((short) 64))) {
                setLabelsVisible();
            }
        }
        
        // The player's car gets a launch listener and a finish handler tied to this screen;
        // setState(2) later swaps the handler for TrackStyle.DEFAULT.
        playerCar.addListener(new LaunchListener(this));
        playerCar.handler = new FinishListener(this);
    }

    /**
     * True when the session is READY or the car is at stage 1; checkRetryButton() then grants the
     * upgrade without charging the account.
     */
    private boolean isReadyToLaunch() {
        if (session.getState() == RaceState.READY || player.car.getStage() == 1) {
            return true;
        }

        return false;
    }

    private void setLabelsVisible() {
        if (playerLabel != null) {
            playerLabel.visible = true;
        }
        if (rivalLabel != null) {
            rivalLabel.visible = true;
        }
    }

    public final boolean isWaiting() {
        if (session.getState() == RaceState.WAITING) {
            return true;
        }

        return false;
    }

    /**
     * Entry point for the racing run: hides the big gauge and enters state 5, whose entry actions
     * begin the session and hide the slider and labels.
     */
    public final void abort() {
        bigGaugeVisible = false;
        setState(5);
    }

    /**
     * Empty hook, called on every slider press before autoGear is set.
     */
    protected void onPrepare() {
    }

    /**
     * Called once per frame from paint() with the frame time in milliseconds, 0 while paused. Each
     * case is the per-frame work for one state, and transitions go through setState(). States 1
     * and 6 do nothing here, since state 6 moves on to 1 at once in setState().
     */
    protected void update(int elapsed) {
        switch (state) {
        // State 0 is the held launch: the car revs with the slider (autoGear) until getPercent()
        // reaches 100, which queues message 9, posts FINISH and drops to state 3.
        case 0:
            bigGaugeVisible = !isWaiting();

            if (player.car.getPercent() >= 100.0F) {
                queueMessage(9);
                eventBus.post(new GameEvent(gh.FINISH, player.car));
                setState(3);
            } else {
                updateCar(player.car, elapsed, autoGear);
            }

            break;
        // State 2 follows the finish line. Both racers roll on, and the screen moves to state 6
        // once the player's speed reaches zero.
        case 2:
            applyDelta(2, player, rival);
            if (!boosted) {
                boosted = true;
            }

            // Rounds the frame time down to a multiple of 4, with a minimum of 4: 17 ms gives 16,
            // and 3 ms gives 0, which becomes 4.
            int timer = elapsed / 4 << 2;
            if (timer == 0) {
                timer = 4;
            }

            rival.nudge(timer, barScale);
            player.step(timer);
            moveCars(timer);
            hud.refresh();

            if (player.car.getSpeed() <= 0.0F) {
                setState(6);
            }

            break;
        // State 3 lets the car coast with the slider free. resetDeadline, set on entry, hides the
        // big gauge 500 ms later.
        case 3:
            if (resetDeadline != 0L && resetDeadline < System.currentTimeMillis()) {
                resetDeadline = 0;
                bigGaugeVisible = false;
            }

            // update rival car
            rival.tick();

            // update player car
            updateGearTimer(elapsed);
            updateCar(player.car, elapsed, autoGear);

            // hud.start() runs only on the first state 3 frame; tuned also gates the auto shifter
            // in state 5 and blocks a second slider release from re-entering state 3.
            if (!tuned) {
                tuned = true;
                hud.start();
            }

            updateOverlay(player.car.getCode());
            hud.refresh();
            break;
        // State 4 starts the countdown for both cars and lights (redline - 4200)/825 + 1 lamps,
        // kept between 1 and 4. Redline 6000 gives 2 + 1 = 3, redline 4000 truncates to 0 and
        // gives 1, and 8000 gives 5, capped to 4.
        case 4:
            player.car.startCountdown();

            if (rival.isActive()) {
                rival.car.startCountdown();
            }

            int lights = (int) ((player.car.getRedline() - 4200.0F) / 825.0F);
            lights = Math.max(lights + 1, 1);
            lights = Math.min(lights, 4);
            Countdown.show(lights);
            setState(7);
            break;
        // State 5 is the run itself. It is skipped while paused, although Telemetry.record() and
        // the step-7 shift after the switch still run.
        case 5:
            if (paused) {
                break;
            }

            if (highlightIndex == 108) {
                highlightIndex = 116;
            }

            updateBlink(elapsed);

            int item;
            // The auto shifter is asked only after state 3 has run (tuned), when gearFor() in
            // state 7 did not set finished, and while the static session check accepts the state.
            // A non-negative result is applied as an upgrade.
            if (tuned && !finished && dy.isRaceState(session.getState())
                    && (item = autoShifter.shiftGear(player.car, elapsed / 1000.0F)) >= 0) {
                driverPanel.applyUpgrade(player.car, item);
            }

            applyDelta(5, player, null);

            // showBest fires when the car has a time and elapsed has moved at least 150 past the
            // last trigger. With peakSpeed 1000, elapsed 1150 shows it and stores 1150, while 1149
            // hides it.
            if (!player.car.hasTime() || peakSpeed + 150.0F > player.car.getElapsed()) {
                showBest = false;
            } else {
                peakSpeed = player.car.getElapsed();
                showBest = true;
            }

            // Formats elapsed milliseconds as seconds with three padded decimals: 12045 gives
            // 12.045 and 7 gives 0.007, followed by timeSuffix. timeBuffer is reused to avoid a
            // new buffer each frame.
            if (showDashboard) {
                int i = player.car.getElapsed();
                timeBuffer.delete(0, timeBuffer.length());
                timeBuffer.append(i / 1000);
                i %= 1000;
                timeBuffer.append('.');

                if (i < 100) {
                    timeBuffer.append('0');
                }
                if (i < 10) {
                    timeBuffer.append('0');
                }

                timeBuffer.append(i).append(timeSuffix);
                timeLabel.setText(timeBuffer.toString(), true);
            }

            updateGearTimer(elapsed);
            player.car.setElapsed(elapsed);
            applyDelta(2, player, rival);

            // The frame is split into 4 ms physics steps for the player and the rival, and any
            // remainder is dropped: 17 ms makes four steps. Once the player's distance reaches
            // barScale, state 2 takes over.
            if (!(player.car.getDistance() >= barScale)) {
                timer = elapsed / 4;

                for (int i = 0; i < timer; ++i) {
                    player.stepBy(4, barScale);
                    rival.nudge(4, barScale);
                }
                moveCars(elapsed);
                updateOverlay(player.car.getOverlayCode());
                hud.refresh();
                break;
            }

            setState(2);

            break;
        // State 7 is the wait before launch: the slider blinks every 400 ms, the rival ticks, and
        // the player's car revs only while the slider is held.
        case 7:
            bigGaugeVisible = false;
            blinkTimer += elapsed;

            if (blinkTimer > 400) {
                blinkTimer = 0;
                blinkPhase = !blinkPhase;
            }

            rival.tick();

            // Before the start, time accumulates only while autoGear is held; more than 1000 ms
            // enters state 0. The case then falls through into default.
            if (!started) {
                if (autoGear) {
                    elapsedTime += elapsed;
                }

                if (elapsedTime > 1000.0F) {
                    setState(0);
                }
            }

            updateCar(player.car, elapsed, autoGear);
        default:
            break;
        }

        // Runs every frame for whatever state the switch left, including states 1 and 6.
        Telemetry.record(state, player.car);
        applyDelta(7, player, rival);
    }

    /**
     * Maps the car's code to an overlay icon: 6 gives 72, 4 gives 76 and 5 gives 80. Any other
     * code, state 3 or a WAITING session leaves 0, which means no icon.
     */
    private void updateOverlay(int code) {
        overlayIndex = 0;

        if (code != 0 && state != 3 && !isWaiting()) {
            switch (code) {
            case 6:
                overlayIndex = 72;
                break;
            case 4:
                overlayIndex = 76;
                break;
            case 5:
                overlayIndex = 80;
                break;
            }
        }
    }

    /**
     * Stores the state first and then runs its entry actions, so a nested setState() call (as in
     * case 6) overrides it.
     */
    protected void setState(int state) {
        this.state = state;

        switch (state) {
        case 0:
            blinkPhase = false;
            elapsedTime = 0.0F;
            started = true;
            break;
        // Entering state 2 stops input on the launch area and queues a result message: 7 when the
        // rival's elapsed is at least the player's, 8 otherwise, and 11 with no rival. It then
        // resets the panel and stops the session.
        case 2:
            canDragBar = false;

            if (rival.isActive()) {
                queueMessage(rival.car.getElapsed() >= player.car.getElapsed() ? 7 : 8);
            } else {
                queueMessage(11);
            }

            driverPanel.reset();
            session.stop();
            session.getPlayer().handler = TrackStyle.DEFAULT;
            break;
        // The deadline is set only if none is pending, so re-entering state 3 within 500 ms keeps
        // the first deadline.
        case 3:
            if (resetDeadline == 0) {
                resetDeadline = System.currentTimeMillis() + 500L;
            }
            blinkPhase = false;
            started = false;
            
            break;
        case 4:
            sliderVisible = false;
            break;
        // Entering state 5 hands the player's car to the panel, begins the session, enables the
        // launch area, hides the slider and the labels, and queues the car's current code as a
        // message.
        case 5:
            driverPanel.setCar(player.car);
            session.begin();
            canDragBar = true;
            sliderVisible = false;
            queueMessage(player.car.getCode());

            if (playerLabel != null) {
                playerLabel.visible = false;
            }
            if (rivalLabel != null) {
                rivalLabel.visible = false;
            }

            break;
        // Sends the rival to the finish, schedules the ho screen for the end of this frame and
        // parks in state 1, where update() does nothing.
        case 6:
            rival.setTarget(barScale);
            setNextScreen(shopClass == null ? (shopClass = loadClass("ho")) : shopClass);
            setState(1);
            break;
        // finished comes from gearFor(); when true, the auto shifter stays idle in state 5. The
        // slider is shown for the hold.
        case 7:
            finished = autoShifter.gearFor(player.car, session.getState());
            shifted = false;
            sliderVisible = true;
            break;
        default:
            break;
        }
    }

    /**
     * Converts race distances to screen positions, scaled by 36.666668 per unit. Once the cars
     * have travelled far, the view centres on their midpoint, so only the gap between them shows.
     * The player's position is clamped to 0 to 160.
     */
    private void moveCars(float deltaMeters) {
        float playerDist;

        if (rival.isActive()) {
            float RIVAL_DISTANCE = 3.5f;

            float rivalDist;
            // The test reduces to player + rival < 6.3. With distances 2 and 1 the raw values give
            // 73.3 and 36.7. With 10 and 8 the centred values are 3.15 ± 1, so 152.2 for the
            // player and 78.8 for the rival.
            if (player.car.getDistance() < 3.1499999F + player.car.getDistance()
                    / 2.0F - rival.car.getDistance() / 2.0F) {
                playerDist = player.car.getDistance();
                rivalDist = rival.car.getDistance();
            } else {
                playerDist = 3.1499999F + player.car.getDistance() / 2.0F - rival.car.getDistance() / 2.0F;
                rivalDist = 3.1499999F - player.car.getDistance() / 2.0F + rival.car.getDistance() / 2.0F;
            }

            rival.advance(rivalDist * 36.666668F, deltaMeters, rival.car.getSpeed() / 3.6f);
        }
        else {
            playerDist = player.car.getDistance();
        }
        
        playerDist = playerDist * 36.666668F;
        playerDist = MathUtil.clamp(playerDist, 0.0F, 160.0F);
        player.advance(playerDist, deltaMeters, player.car.getSpeed() / 3.6f);
    }

    /**
     * Launches only if the car did not already report code 2 and says it is ready; it queues the
     * overlay code as a message and shows panel event 2.
     */
    protected void tryLaunch() {
        if (!shifted && player.car.isReady()) {
            queueMessage(player.car.getOverlayCode());
            driverPanel.showEvent(2, player.car);
        }
    }

    /**
     * Blinks the launch button every 400 ms or more, but only while the car is in gear 0.
     * checkNitroTap() sets the accumulator to -10000 to hold the blink off for about 10.4 seconds.
     */
    protected final void updateBlink(float delta) {
        if (player.car.getGear() == 0) {
            blinkAccumulator += delta;

            if (blinkAccumulator > 400.0F) {
                blinkAccumulator = 0.0F;
                blinkState = !blinkState;
            }
        }
    }

    /**
     * An open menu takes every key. Keys -7 and -8 open the pause menu. Other keys try the slider
     * (as a press), then the launch area, then the highlight button, and stop at the first that
     * handles them.
     */
    public void onKey(int key) {
        if (menu != null) {
            menu.keyPressed(key);
        } else if (key != -8 && key != -7) {
            if (!checkMenuTap(0, 0, true, key)) {
                if (!checkNitroTap(0, 0, key)) {
                    checkRetryButton(0, 0, key);
                }
            }
        } else {
            showPauseMenu();
        }
    }

    /**
     * Passes the key to the slider with isPressed false, so this event ends a hold started in
     * onKey().
     */
    public final void onKeyPressed(int key) {
        if (menu == null) {
            checkMenuTap(0, 0, false, key);
        }
    }

    /**
     * The pointer is offered to the menu, then the slider, the highlight button and the launch
     * area. Whenever one of the first three consumes the press, the last touch resets to (0,0).
     */
    public final void onPointerPressed(int x, int y) {
        if (menu != null) {
            menu.pointerPressed(x, y);
            lastTouchX = lastTouchY = 0;
        } else if (checkMenuTap(x, y, true, 0)) {
            lastTouchX = lastTouchY = 0;
        } else if (checkRetryButton(x, y, 0)) {
            lastTouchX = lastTouchY = 0;
        } else {
            checkNitroTap(x, y, 0);
        }
    }

    /**
     * Resetting the last touch to (0,0) means the next tap in the launch area, which starts at
     * x=310, always passes the 15-pixel movement test.
     */
    public final void onPointerReleased(int x, int y) {
        lastTouchX = lastTouchY = 0;

        if (menu != null) {
            menu.pointerReleased(x, y);
        } else {
            checkMenuTap(x, y, false, 0);
        }
    }

    /**
     * Handles the highlight button through key -6 or a touch in the 70x70 box starting 10 pixels
     * above and left of touchX/touchY. Only in state 5, with canUpgrade set, does it try the
     * purchase.
     */
    private boolean checkRetryButton(int touchX, int touchY, int key) {
        if (!touchConsumed && (key == -6
                || (touchX > this.touchX - 10 && touchX < this.touchX + 60 && touchY > this.touchY - 10 && touchY < this.touchY + 60))) {
            if (state == 5 && canUpgrade) {
                int cost = Economy.upgradeCost(player.car);

                // The upgrade is free when isReadyToLaunch() holds, and otherwise needs
                // account.canAfford(cost). The account is charged only after startDriver() runs on
                // a car that canStart(); if the car cannot start, the offer is used up without a
                // charge. A refusal shows string 426 for 2000 ms.
                if (isReadyToLaunch() || account.canAfford(cost)) {
                    canUpgrade = false;
                    highlightIndex = 120;

                    if (player.car.canStart()) {
                        driverPanel.startDriver(player.car);

                        if (!isReadyToLaunch()) {
                            account.charge(cost);
                        }
                    }
                } else {
                    Assets.showToast(Registry.strings.text((short) 426), 2000);
                }
            }

            // Any hit on the box or key -6 is consumed here; from state 5 on, only the first.
            touchConsumed = state == 5;
            return true;
        }

        return false;
    }

    /**
     * The launch area responds only while canDragBar is set (state 5 onward until state 2). The
     * launch itself happens only in state 5 and when noTouch is false.
     */
    private boolean checkNitroTap(int touchX, int touchY, int key) {
        if (canDragBar) {
            boolean move = false;

            if (key == 0) {
                long time;

                // An accepted tap pushes lastClickTime 500 ms ahead, so taps within that window
                // are ignored; the field is static, so the window is shared across screen
                // instances.
                if ((time = System.currentTimeMillis()) - lastClickTime > 0L) {
                    // The box is the launch image padded by 10: width 74 + 10 = 84 from x 310 to
                    // 394, height 83 + 10 = 93 from y 152 to 245.
                    int w = spriteRegions[86] + 10;
                    int h = spriteRegions[87] + 10;
                    int y = 240 - (h - 5);

                    // 225 is 15 squared, so a new tap must land more than 15 pixels from the last
                    // accepted one.
                    if (touchX >= 310 && touchX <= 310 + w &&
                            touchY >= y && touchY <= y + h &&
                            (lastTouchX - touchX) * (lastTouchX - touchX) + (lastTouchY - touchY) * (lastTouchY - touchY) > 225) {
                        this.lastTouchX = touchX;
                        this.lastTouchY = touchY;
                        move = true;
                        lastClickTime = time + 500L;
                    }
                }
            } else if (key == 1) {
                // Key code 1 launches without any box or cooldown test.
                move = true;
            }

            if (move && state == 5 && !noTouch) {
                blinkState = false;
                blinkAccumulator = -10000.0F;
                tryLaunch();
                return true;
            }
        }

        return false;
    }

    private boolean checkMenuTap(int x, int y, boolean isPressed, int key) {
        boolean captured = false;

        if (sliderVisible) {
            if (key == 0) {
                // The shift binds after the addition: (15 + 5) << 1 = 40 wide and (33 + 5) << 1 =
                // 76 tall, so the box spans x 350 to 390 and y 75 to 151, around the slider drawn
                // at (375,113).
                int w = spriteRegions[62] + 5 << 1;
                int h = spriteRegions[63] + 5 << 1;
                int rx = 390 - w;
                int ry = 75;

                if (x >= rx && x <= rx + w && y >= ry && y <= ry + h) {
                    captured = true;
                }
            } else if (key == 8 || key == 53) {
                captured = true;
            }

            if (captured) {
                // A press starts the hold: autoGear drives acceleration in update(), and
                // blinkTimer at -10000 stops the slider blinking for about ten seconds.
                if (isPressed) {
                    onPrepare();
                    autoGear = true;
                    blinkPhase = false;
                    blinkTimer = -10000;
                    dragPending = true;
                } else {
                    autoGear = false;

                    // A release ends the hold once started, or as an early release in state 7
                    // before 1000 ms while state 3 has not yet run. It queues the reward icon, and
                    // icon 10 also marks the car done and posts UPGRADE. After state 3 has run,
                    // further releases do nothing.
                    if (started || !tuned && elapsedTime <= 1000.0F) {
                        int icon = UpgradeService.pickReward(player.car);
                        queueMessage(icon);

                        if (icon == 10) {
                            driverPanel.markDone(player.car);
                            eventBus.post(new GameEvent(gh.UPGRADE, player.car));
                        }

                        setState(3);
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Always false.
     */
    public final boolean isOverlayActive() {
        return false;
    }

    /**
     * Stores a message id with a 1500 ms lifetime. Slots are pairs of (id, remaining time), and id
     * 0 marks a free slot, so queueing 0 shows nothing.
     */
    private void queueMessage(int msgId) {
        hasOverlay = true;
        int free = -1;

        // The scan keeps the last free slot it finds, not the first.
        for (int i = 0; i < messageSlots; i += messageStride) {
            if (messageQueue[i] == 0) {
                free = i;
            }
        }

        // With no free slot, the slot with the smallest remaining time under 240 is overwritten.
        if (free == -1) {
            int lowest = 240;

            for (int i = 0; i < messageSlots; i += messageStride) {
                if (messageQueue[i + 1] < lowest) {
                    lowest = messageQueue[i + 1];
                    free = i;
                }
            }
        }

        messageQueue[free] = msgId;
        messageQueue[free + 1] = 1500;
    }

    /**
     * Builds the pause menu each time it opens. The status line adds string 440 for LOST or 441
     * for WON, and the 240-wide menu is centred on the 400x240 screen, at x=80.
     */
    protected void showPauseMenu() {
        Object state;
        int statusStringId = 0;
        if ((state = session.getState()) == RaceState.LOST) {
            statusStringId = 440;
        } else if (state == RaceState.WON) {
            statusStringId = 441;
        }
        this.menu = new Menu();
        this.menu.width = 240;

        this.menu.setTitle(Registry.strings.text((short) 120));

        this.menu.addLine(Registry.strings.text((short) 35) + ((statusStringId > 0) ? (" " + Registry.strings.text((short) statusStringId)) : ""));

        this.menu.addSpacing(2);
        this.resumeButton = new MenuButton(1, Registry.strings.text((short) 422).toUpperCase(), 60, (ActionListener) this);
        this.menu.addButton(this.resumeButton);
        this.quitButton = new MenuButton(1, Registry.strings.text((short) 252).toUpperCase(), 60, (ActionListener) this);
        this.menu.addBottomButton(this.quitButton);
        this.quitButton.select();
        this.menu.layout();
        this.menu.setPosition((400 - this.menu.width) / 2, (240 - this.menu.height) / 2);
    }

    /**
     * Only the two menu buttons react, and either one closes the menu. The button held in
     * resumeButton restarts the session, closes the panel and picks the next screen; quitButton
     * only closes the menu.
     */
    public void onButton(Object trigger) {
        if (trigger == this.resumeButton || trigger == this.quitButton) {
            if (trigger == this.resumeButton) {
                this.session.restart();
                this.driverPanel.close();

                // With no charges left, one is spent and the ix screen follows; a spinning car
                // also goes to ix, and otherwise the next screen is null.
                if (((ef) Registry.locator.get(progressClass == null ? (progressClass = loadClass("ef")) : progressClass))
                        .getCharges() == 0) {
                    ((ef) Registry.locator.get(progressClass == null ? (progressClass = loadClass("ef")) : progressClass))
                            .spend(1);
                    setNextScreen(resultClass == null ? (resultClass = loadClass("ix")) : resultClass);
                } else if (this.player.car.isSpinning()) {
                    setNextScreen(resultClass == null ? (resultClass = loadClass("ix")) : resultClass);
                } else {
                    setNextScreen((Class) null);
                }
            }

            this.menu.close();
            this.menu = null;
            this.resumeButton = null;
            this.quitButton = null;
        }
    }

    /**
     * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, so lookups
     * fail with an Error rather than a checked exception.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Visible from state 7 until state 4 or 5; while it is visible, drawPanel() draws the slider
     * and checkMenuTap() accepts input.
     */
    private boolean sliderVisible;
    /**
     * True while the slider is held; updateCar() then accelerates instead of coasting.
     */
    private boolean autoGear;
    private boolean blinkPhase;
    private int blinkTimer;
    private boolean canDragBar;
    protected boolean noTouch;
    /**
     * Chooses which launch image drawCountdown() shows; updateBlink() toggles it, and a launch tap
     * clears it.
     */
    private boolean blinkState;
    private float blinkAccumulator;
    private int gearAnimTick;
    private int gearOffset;
    /**
     * -1 hides the highlight button; otherwise it is the sprite index to draw.
     */
    private int highlightIndex = -1;
    private boolean bigGaugeVisible;
    /**
     * Timestamp in milliseconds at which state 3 hides the big gauge; 0 means none is pending.
     */
    private long resetDeadline = 0;
    private int barOffset;
    private int maxDisplaySpeed;
    private float speedScale;

    /**
     * Needle triangle relative to its pivot, as x,y pairs, pointing straight up and 31 pixels
     * long; it is rotated into needlePoints for each dial.
     */
    private int[] needleOffsets = new int[] {
            -3, 0,
            0, -31,
            3, 0
    };
    private float[] needlePoints = new float[6];

    /**
     * Three x, y, width, height groups in mini_road.png: left cap, repeated middle tile and right
     * cap of the distance bar.
     */
    private int[] dashLayout = new int[] {
            0, 0, 2, 19,
            2, 0, 40, 19,
            42, 0, 8, 19
    };

    /**
     * Top-left corner of the highlight button, set in paint(); it also anchors the touch box in
     * checkRetryButton().
     */
    private int touchX;
    private int touchY;
    

    private final CarListener rivalListener = new RivalCarListener(this);

    private StringBuffer timeBuffer;
    private String timeSuffix;
    private boolean showBest;
    private int overlayIndex;

    /**
     * Blocks further highlight-button hits once a hit lands in state 5.
     */
    private boolean touchConsumed;
    private static long lastClickTime = 0;
    /**
     * Last accepted launch-area touch; (0,0) means no recent touch.
     */
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    /**
     * Lets paint() skip the message scan once every slot is empty.
     */
    private boolean hasOverlay = false;
    /**
     * Twelve (ARGB colour, string id) pairs indexed by message id, used when a queued message is
     * drawn.
     */
    private int[] messages = {
            0xFF000000, 0xFFFFFFFF, 0xFF00FF00, 0x111, 0xFFFFFFFF, 0x92,
            0xFFFF0000, 0xBE, 0xFF00FF00, 0x112, 0xFFFFFFFF, 0x93,
            0xFFFF0000, 0x10C, 0xFFFFFF00, 0x1B6, 0xFFFFFFFF, 0x1B4,
            0xFFFF0000, 0x10E, 0xFF00FF00, 0x36, 0xFFFFFF00, 0x7E
    };
    /**
     * The message loops visit indices from 0 up to, but not including, messageSlots, in steps of
     * messageStride.
     */
    private int messageSlots = 10;
    private int messageStride = 2;
    private int[] messageQueue = new int[messageSlots * messageStride];

    protected Menu menu;
    private MenuButton resumeButton;
    protected MenuButton quitButton;

    /**
     * Lazily filled by loadClass() and shared by all instances, so each name is resolved once per
     * run.
     */
    private static Class garageClass;
    private static Class sessionClass;
    private static Class accountClass;
    private static Class shifterClass;
    private static Class soundClass;
    private static Class eventBusClass;
    private static Class prefsClass;
    private static Class shopClass;
    private static Class progressClass;
    private static Class resultClass;
}
