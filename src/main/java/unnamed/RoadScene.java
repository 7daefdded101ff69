/*
 * Draws the drag-race road scene and the start-line countdown. start loads the images, reads the
 * track length from the race service, and computes the first scroll positions. updateScroll turns
 * the player car's position into x offsets for the road, the roadside strip, the background
 * parallax and the finish sign. draw paints the layers from those offsets and advances the
 * countdown, calling screen.resumeRace after three seconds. reset restarts the countdown, and
 * releaseImages frees every image.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RoadScene {
    private int roadStartX;
    /**
     * True while the start-line tile is within one tile width. Once updateScroll clears it, only
     * start sets it back to true.
     */
    private boolean showStart = true;
    private Image roadStartImage;
    private int backgroundX;
    private Image roadImage;
    private int roadX;
    private Image backgroundImage;
    private Image roadSide3Image;
    private Image roadSide2Image;
    private Image sideImage;
    private Image nextSideImage;
    private int sideX;
    private Backdrop player;
    private Backdrop opponent;
    private RaceScreen2 screen;
    /**
     * The default is replaced by the race distance in start. Values above 400 turn on the roadside
     * tile swaps.
     */
    private int trackLength = 200;
    private Image elementsImage;
    private Image lightsImage;
    private Image blindImage;

    /**
     * Adds up frame deltas only while countdownRunning is set. Its whole seconds choose the
     * countdown light.
     */
    private long elapsedMs;
    /**
     * Makes sure resumeRace is called only once per reset.
     */
    private boolean countdownDone;
    private boolean countdownRunning;
    /**
     * Screen x of the finish sign, computed as distanceOffset(trackLength).
     */
    private int signOffset;
    private float startDistance;
    /**
     * sideX from the previous frame. When sideX jumps above it, the strip has just wrapped.
     */
    private float lastSideX;
    /**
     * Together with swapDone, this runs a two-step swap: queueRoadSwap first makes the new image
     * the incoming tile, and the swap is committed at the next wrap.
     */
    private boolean swapQueued;
    private boolean swapDone;

    // srcX, srcY, width, height, transform, offsetX, offsetY per region
    private static final int[] startLightRegions = new int[]{
            0, 0, 108, 24, 0, 0, 58,
            0, 24, 57, 22, 5, 90, 0,
            57, 24, 27, 20, 5, 131, 52
    };

    // srcX, srcY, width, height, transform, offsetX, offsetY per region
    private static final int[] signRegions = new int[]{
            84, 24, 9, 38, 0, 3, 0,
            0, 46, 60, 16, 5, 0, 59
    };

    // srcX, srcY, width, height, offsetX, offsetY per light frame
    private static final int[] countdownRegions = new int[]{
            0, 0, 22, 28, 80, -4,
            0, 0, 22, 28, 80, 5,
            0, 0, 22, 28, 80, 14,
            22, 0, 20, 25, 88, 27,
            42, 0, 20, 25, 88, 37
    };

    /**
     * sideImage and nextSideImage only point at roadSide2Image or roadSide3Image, so they are
     * nulled here but not released again. blindImage exists only for free races, which is why it
     * is checked for null.
     */
    public final void releaseImages() {
        GameCanvas.releaseImage(this.roadStartImage);
        GameCanvas.releaseImage(this.roadImage);
        GameCanvas.releaseImage(this.backgroundImage);
        GameCanvas.releaseImage(this.roadSide2Image);
        GameCanvas.releaseImage(this.roadSide3Image);
        GameCanvas.releaseImage(this.elementsImage);
        GameCanvas.releaseImage(this.lightsImage);
        if (this.blindImage != null) {
            GameCanvas.releaseImage(this.blindImage);
            this.blindImage = null;
        }

        this.roadStartImage = null;
        this.roadImage = null;
        this.backgroundImage = null;
        this.roadSide2Image = null;
        this.roadSide3Image = null;
        this.elementsImage = null;
        this.lightsImage = null;
        this.sideImage = null;
        this.nextSideImage = null;
    }

    /**
     * Layers are painted back to front: background, side strip, road, finish sign, opponent, start
     * lights, player and the blind overlay. start must run first, because this method reads
     * roadImage's height and the player's car.
     */
    public final void draw(Graphics g, int delta) {
        g.drawImage(this.backgroundImage, this.backgroundX, 0, 20);
        g.drawImage(this.backgroundImage, this.backgroundX + 320, 0, 20);
        float velocity = this.player.car.getVelocity();
        // Chooses one of three 37-pixel rows of the side strip by speed. Above 70 the row starts
        // at y 74, above 40 at y 37, and otherwise at 0. Example: a velocity of 55 gives row 37.
        int frameY = 0;
        if (velocity > 70.0F) {
            frameY = 74;
        } else if (velocity > 40.0F) {
            frameY = 37;
        }

        // A second copy one tile width to the right keeps the screen covered whichever way the
        // wrapped sideX lies.
        g.drawRegion(this.sideImage, 0, frameY, 320, 37, 0, this.sideX, 16, 20);
        g.drawRegion(this.nextSideImage, 0, frameY, 320, 37, 0, this.sideX + 320, 16, 20);
        if (this.showStart) {
            g.drawImage(this.roadStartImage, this.roadStartX, 53, 20);
        } else {
            g.drawImage(this.roadImage, this.roadX, 53, 20);
        }

        // The tile to the right is always the plain road, so the start tile is followed by
        // ordinary road.
        g.drawImage(this.roadImage, this.roadX + 320, 53, 20);

        int i;
        g.setColor(7829367);
        // A 3-pixel strip in a fixed colour is drawn just below the road.
        g.fillRect(0, 53 + this.roadImage.getHeight(), 320, 3);
        // The sign is drawn only while its x lies between -20 and 320.
        if (this.signOffset > -20 && this.signOffset < 320) {
            // The table is read in strides of 7: source x, source y, width, height and transform.
            // The last two values are added to the sign x and to the base y of 64.
            for (i = 0; i < signRegions.length; i += 7) {
                g.drawRegion(this.elementsImage, signRegions[i], signRegions[i + 1], signRegions[i + 2],
                        signRegions[i + 3], signRegions[i + 4], this.signOffset + signRegions[i + 5],
                        64 + signRegions[i + 6], 20);
            }
        }

        if (this.opponent != null) {
            this.opponent.paint(g);
        }

        if (this.showStart) {
            // The start lights are anchored 145 pixels right of the start tile, so they scroll
            // with it.
            i = this.roadStartX + 145;
            int i2;
            for (i2 = 0; i2 < startLightRegions.length; i2 += 7) {
                g.drawRegion(this.elementsImage, startLightRegions[i2], startLightRegions[i2 + 1],
                        startLightRegions[i2 + 2], startLightRegions[i2 + 3], startLightRegions[i2 + 4],
                        i + startLightRegions[i2 + 5], 34 + startLightRegions[i2 + 6], 20);
            }

            // Until reset sets countdownRunning, elapsedMs stays at 0 and the first light stays
            // lit.
            if (this.countdownRunning) {
                this.elapsedMs += delta;
            }

            // Whole seconds select the frame. For 0 to 2 seconds, the frame at index 24 is drawn,
            // plus the light at i2 * 6. Example: elapsedMs 1500 gives i2 1, which reads entries 6
            // to 11 and draws at y 34 + 5. From 3 seconds on, only the frame at index 18 is drawn.
            i2 = (int) (this.elapsedMs / 1000L);
            if (i2 < 3) {
                g.drawRegion(this.lightsImage, countdownRegions[24], countdownRegions[25],
                        countdownRegions[26], countdownRegions[27], 0,
                        i + countdownRegions[28], 34 + countdownRegions[29], 20);
                i2 *= 6;
                g.drawRegion(this.lightsImage, countdownRegions[i2], countdownRegions[i2 + 1],
                        countdownRegions[i2 + 2], countdownRegions[i2 + 3], 0,
                        i + countdownRegions[i2 + 4], 34 + countdownRegions[i2 + 5], 20);
            } else {
                g.drawRegion(this.lightsImage, countdownRegions[18], countdownRegions[19],
                        countdownRegions[20], countdownRegions[21], 0,
                        i + countdownRegions[22], 34 + countdownRegions[23], 20);
                if (!this.countdownDone) {
                    this.countdownDone = true;
                    // countdownDone is set before the call and stays true until reset, so the race
                    // resumes once per countdown.
                    this.screen.resumeRace();
                }
            }
        }

        this.player.paint(g);
        // The blind overlay covers a 320 by 200 area with 32-pixel tiles. It is drawn last so that
        // it covers every other layer.
        if (this.blindImage != null) {
            for (i = 0; i < 320; i += 32) {
                for (int y = 0; y < 200; y += 32) {
                    g.drawImage(this.blindImage, i, y, 20);
                }
            }

        }
    }

    /**
     * screen must be set before isFreeRace is called. Both side slots start on roadSide3Image. The
     * final updateScroll makes every offset valid before the first draw. The registry must hold
     * the dy service.
     */
    public final void start(Backdrop player, RaceScreen2 screen) {
        this.screen = screen;
        this.player = player;
        Class raceType = raceClass == null ? (raceClass = findClass("unnamed.dy")) :
                raceClass;

        dy race = (dy)GameApp.registry.get(raceType);
        this.roadStartImage = GameCanvas.loadImage("road_s.png");
        this.roadStartX = 0;
        this.showStart = true;
        this.roadImage = GameCanvas.loadImage("road_t.png");
        this.roadX = 0;
        this.backgroundImage = GameCanvas.loadImage("road_1.png");
        this.backgroundX = 0;
        this.roadSide2Image = GameCanvas.loadImage("road_2.png");
        this.roadSide3Image = GameCanvas.loadImage("road_3.png");
        this.sideImage = this.roadSide3Image;
        this.nextSideImage = this.roadSide3Image;
        this.elementsImage = GameCanvas.loadImage("road_el.png");
        this.lightsImage = GameCanvas.loadImage("lights.png");
        this.trackLength = race.getDistance();
        if (this.screen.isFreeRace()) {
            this.blindImage = GameCanvas.loadImage("blind.png");
        }

        this.startDistance = this.player.getStartDistance();
        this.updateScroll();
    }

    private static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * A null opponent is ignored. startDistance only ever grows. An opponent without a car is
     * still taken.
     */
    public final void setOpponent(Backdrop opponent) {
        if (opponent != null) {
            if (opponent.car != null) {
                this.startDistance = Math.max(this.startDistance, opponent.getStartDistance());
            }

            this.opponent = opponent;
        }
    }

    /**
     * Maps a track distance to a screen x at about 37.04 pixels per unit, relative to the player
     * car's position, plus 280. A distance equal to the car's position gives 280, and one unit
     * ahead gives about 317. A missing player or car counts as position 0.
     */
    private float distanceOffset(float distance) {
        return 37.037037F * (distance - (this.player == null ||
                this.player.car == null ? 0.0F : this.player.car.getPosition())) + 280.0F;
    }

    /**
     * The start line sits at distance -8. At position 0 the offset is about -296.3 + 280 = -16.3,
     * so the start tile is visible. The offset drops to -320 or below once the position reaches
     * about 8.2, and then showStart is cleared.
     */
    public final void updateScroll() {
        float offset = this.distanceOffset(-8.0F);
        float wrapped;
        // Java's % keeps the sign of the dividend, so the wrapped value lies strictly between -320
        // and 320.
        this.roadX = (int) (wrapped = offset % 320.0F);
        if (offset > -320.0F) {
            // roadStartX follows the road until the start tile scrolls out, and then it freezes.
            this.roadStartX = this.roadX;
        } else {
            this.showStart = false;
        }

        this.sideX = (int) wrapped;
        // Only tracks longer than 400 swap tiles. With integer division and L = 600, positions 300
        // to 500 move to roadSide2Image. Positions 500 to 503 clear the flags. Beyond 503 the
        // strip moves to roadSide3Image.
        if (this.trackLength > 400) {
            if (this.player.car.getPosition() > this.trackLength / 2 &&
                    this.player.car.getPosition() < this.trackLength / 2 + this.trackLength / 3) {
                // sideX rising above last frame's value means the strip just wrapped by 320; the
                // tile queued at an earlier wrap to enter from the right is now the one on screen.
                if (this.sideX > this.lastSideX && !this.swapDone && this.swapQueued) {
                    this.sideImage = this.roadSide2Image;
                    this.swapDone = true;
                }

                // Called on every frame in the band, but it acts only on a wrap frame when nothing
                // is queued yet.
                this.queueRoadSwap(this.roadSide2Image);
            }

            if (this.player.car.getPosition() > this.trackLength / 2 + this.trackLength / 3 &&
                    this.player.car.getPosition() < this.trackLength / 2 + this.trackLength / 3 + 3) {
                // Clearing both flags lets the later phase queue and commit its own swap.
                this.swapQueued = false;
                this.swapDone = false;
            }

            if (this.player.car.getPosition() > this.trackLength / 2 + this.trackLength / 3 + 3
                    && this.roadSide3Image != null) {
                if (this.sideX > this.lastSideX && !this.swapDone && this.swapQueued) {
                    this.sideImage = this.roadSide3Image;
                    this.swapDone = true;
                }

                this.queueRoadSwap(this.roadSide3Image);
            }

            // lastSideX is updated only inside this branch, the only place it is read.
            this.lastSideX = wrapped;
        }

        // The background moves at 1/50 of the road offset for a parallax effect. Example: an
        // offset of -1000 gives -20.
        this.backgroundX = (int) (offset / 50.0F % 320.0F);
        // The sign sits at the end of the track, so it scrolls into view as the car nears the
        // finish.
        this.signOffset = (int) this.distanceOffset(this.trackLength);
    }

    /**
     * Queues image as the incoming tile once per phase. swapQueued blocks repeats until the
     * flags are cleared.
     */
    private void queueRoadSwap(Image image) {
        if (this.sideX > this.lastSideX && !this.swapQueued) {
            this.nextSideImage = image;
            this.swapQueued = true;
        }
    }

    /**
     * Starts the countdown from zero and allows resumeRace to fire again. draw then advances the
     * countdown.
     */
    public final void reset() {
        this.countdownDone = false;
        this.countdownRunning = true;
        this.elapsedMs = 0L;
    }

    private static Class raceClass;

}
