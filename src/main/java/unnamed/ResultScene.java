/*
 * Extends the race screen with a guided sequence driven by state changes. Entering state 7 starts
 * phase 1 with a prompt, and a reset in state 7 returns to state 3, where a balloon reflects the
 * current gear. In state 5 the screen pauses once, the first time the car is in zone 4 above speed
 * 5, and shows a prompt until the player shifts; that shift unpauses, marks a retry, and from then
 * on the balloon and phase follow the car's zone. paint reads phase, showBalloon and elapsed,
 * which setState, updateState and shiftGear keep in step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Race screen that shows a one-time message with a bobbing sprite and status feedback. phase
 * selects the drawing: 0 none, 1 message plus throttle button, 2 message plus shift button, 3
 * sprite only.
 */
public class ResultScene extends RaceScreen2 {

    /**
     * Null outside the span between init and release, like balloon.
     */
    private InfoBubble message;

    private TextLabel balloon;

    /**
     * Source rectangle in dashboardImage as x, y, width and height, the order drawRegion takes.
     */
    private int[] spriteRegion;
    /**
     * Set when the zone-4 pause fires and cleared by the next shift; while set it keeps the
     * flicker running and keeps the game paused through the menu's cancel item.
     */
    private boolean hasShownMessage;
    /**
     * Once true, the zone-4 pause cannot fire again and the balloon switches to zone feedback.
     */
    private boolean wasRetried;
    /**
     * Race time of the last shift tap; feedback waits 1300 units after it.
     */
    private float lastShiftTime;
    private int phase;
    private long elapsed;
    private boolean showBalloon;

    public ResultScene() {
        super();
        this.spriteRegion = new int[] { 293, 49, 56, 107 };
        this.phase = 0;
    }

    @Override
    public final void init() {
        super.init();
        // Fresh objects on each init, since release nulls both.
        this.message = new InfoBubble();
        this.balloon = new TextLabel(0, "", 85, 160, 150);
    }

    @Override
    public final void release() {
        super.release();
        this.message.clear();
        this.balloon.release();
        this.message = null;
        this.balloon = null;
    }

    @Override
    public final void paint(final Graphics graphics, final long delta) {
        super.paint(graphics, delta);

        if (this.dashboardImage != null) {
            if (this.phase == 1) {
                this.message.paint(graphics, delta);
                this.drawThrottleButton(graphics);
                int yOffset = 0;
                this.elapsed += delta;
                // Triangle wave peaking at 30: elapsed 250 gives 15, 500 gives 30, 750 gives 15
                // again, and past 1000 the clock wraps with an offset of 0 for that frame.
                if (this.elapsed <= 500L) {
                    yOffset = (int)(30.0f * (this.elapsed / 500.0f));
                }
                else if (this.elapsed <= 1000L) {
                    yOffset = (int)(30L * (1000L - this.elapsed) / 500.0f);
                }
                else {
                    this.elapsed = 0L;
                }
                // Centres the sprite horizontally by subtracting half its width, 28 for the
                // 56-wide region.
                final int x = 80 + this.spriteRegions[63] - this.spriteRegion[2] / 2;
                final int y = 320 - this.spriteRegions[62] - 35 - yOffset - this.spriteRegion[3];
                graphics.drawRegion(this.dashboardImage, this.spriteRegion[0], this.spriteRegion[1], this.spriteRegion[2], this.spriteRegion[3], 6, y, x, 20);
            }
            else if (this.phase == 2 || this.phase == 3) {
                if (this.phase == 2) {
                    this.message.paint(graphics, delta);
                    this.drawShiftButton(graphics);
                }
                int yOffset = 0;
                this.elapsed += delta;
                if (this.elapsed <= 500L) {
                    yOffset = (int)(30.0f * (this.elapsed / 500.0f));
                }
                else if (this.elapsed <= 1000L) {
                    yOffset = (int)(30L * (1000L - this.elapsed) / 500.0f);
                }
                else {
                    this.elapsed = 0L;
                }
                final int spriteY = 240 - this.spriteRegions[87] - 10 - yOffset;
                // Drawn untransformed at x 305 with anchor 40 (BOTTOM|RIGHT), so spriteY is the
                // sprite's bottom edge.
                graphics.drawRegion(this.dashboardImage, this.spriteRegion[0], this.spriteRegion[1], this.spriteRegion[2], this.spriteRegion[3], 0, 305, spriteY, 40);
            }
            // updateState clears showBalloon whenever the game is paused.
            if (this.showBalloon) {
                this.balloon.paint(graphics, delta);
            }
            if (this.menu != null) {
                this.menu.paint(graphics, delta);
            }
        }
    }

    @Override
    protected final void setState(final int newState) {
        super.setState(newState);

        switch (newState) {
            // Restarts the bob from the bottom and shows string 283 in a 300-wide bubble at 10, 5;
            // layout runs after the width is set and before positioning.
            case 7: {
                this.elapsed = 0L;
                this.phase = 1;
                this.message.setText(GameApp.strings.getString((short)283));

                this.message.setIconState(2);
                this.message.width = 300;
                this.message.layout();
                this.message.setPosition(10, 5);
                break;
            }
            case 5: {
                this.pauseLocked = true;
                break;
            }
            // Hides the sprite and message by returning to phase 0.
            case 3: {
                this.elapsed = 0L;
                this.phase = 0;
                break;
            }
        }
    }

    @Override
    protected final void updateState(final int delta) {
        super.updateState(delta);
        // Reset after the superclass update on every tick, so hold time cannot build up here.
        this.holdTime = 0.0f;

        switch (this.state) {
            // Balloon text and colour depend only on the current gear: gears 1 and 3 have their
            // own strings, every other gear a shared one.
            case 3: {
                this.showBalloon = true;
                switch (this.playerSlot.car.getGear()) {
                    case 1: {
                        this.balloon.setText(GameApp.strings.getString((short)272), true);
                        this.balloon.setColor(-16711936);
                        break;
                    }
                    case 3: {
                        this.balloon.setText(GameApp.strings.getString((short)269), true);
                        this.balloon.setColor(-65536);
                        break;
                    }
                    default: {
                        this.balloon.setText(GameApp.strings.getString((short)159), true);
                        this.balloon.setColor(-1);
                        break;
                    }
                }
                break;
            }
            case 5: {
                final int zone = this.playerSlot.car.getZone();
                this.showBalloon = false;
                // Fires at most once, since hasShownMessage is set here and the following shift
                // sets wasRetried.
                if (!this.wasRetried && !this.hasShownMessage && zone == 4 && this.playerSlot.car.getVelocity() > 5.0f) {
                    this.paused = true;
                    this.hasShownMessage = true;
                    this.pauseLocked = false;
                    this.message.setText(GameApp.strings.getString((short)326));
                    this.message.layout();
                    this.phase = 2;
                }
                if (this.hasShownMessage) {
                    this.updateFlicker(delta);
                }
                // With lastShiftTime 2000, the balloon appears once ticks exceed 3300.
                this.showBalloon = (this.playerSlot.car.getTicks() - 1300 > this.lastShiftTime);
                if (this.wasRetried && this.showBalloon) {
                    // Zones 4 and 6 show the sprite alone in phase 3, zone 5 shows only the
                    // balloon, and any other zone hides both.
                    switch (zone) {
                        default: {
                            this.showBalloon = false;
                            this.phase = 0;
                            break;
                        }
                        case 4: {
                            this.showBalloon = true;
                            this.phase = 3;
                            this.balloon.setText(GameApp.strings.getString((short)327), true);
                            this.balloon.setColor(-16711936);
                            break;
                        }
                        case 5: {
                            this.showBalloon = true;
                            this.phase = 0;
                            this.balloon.setText(GameApp.strings.getString((short)141), true);
                            this.balloon.setColor(-1);
                            break;
                        }
                        case 6: {
                            this.showBalloon = true;
                            this.phase = 3;
                            this.balloon.setText(GameApp.strings.getString((short)269), true);
                            this.balloon.setColor(-65536);
                            break;
                        }
                    }
                }
                break;
            }
        }
        // Checked last so it overrides every branch above.
        if (this.paused) {
            this.showBalloon = false;
        }
    }

    @Override
    protected final void shiftGear() {
        // Recorded before the superclass shifts, so the balloon delay counts from this tap.
        this.lastShiftTime = this.playerSlot.car.getTicks();
        super.shiftGear();
        // A shift while the prompt is up is the expected answer: it resumes the race and ends the
        // prompt for good.
        if (this.hasShownMessage) {
            this.paused = false;
            this.hasShownMessage = false;
            this.wasRetried = true;
            this.showBalloon = false;
            this.phase = 0;
        }
    }

    @Override
    protected final void buildPauseMenu() {
        super.buildPauseMenu();
        // Routes the cancel item to handle here, which decides whether the game stays paused.
        this.menuCancelItem.setListener(this);
    }

    @Override
    public final void onKeyPressed(final int keyCode) {
        if (keyCode == -8 || keyCode == -7) {
            this.paused = true;
        }
        super.onKeyPressed(keyCode);
    }

    @Override
    protected final void onReset() {
        // Only state 7 reacts to a reset; the superclass reset is not called.
        if (this.state == 7) {
            this.setState(3);
        }
    }

    public final void handle(final Object obj) {
        if (obj == this.menuCancelItem) {
            // Cancelling keeps the game paused while the prompt still waits for a shift, and
            // resumes it otherwise.
            this.paused = this.hasShownMessage;
        }
        super.handle(obj);
    }
}
