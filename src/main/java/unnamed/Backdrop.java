package unnamed;

import com.telrilin.dragracing.GameCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws one truck (body, rear wheels, flames, disks, back light, nitro) with its lower-left corner
 * at x/y. Small-wheel models use the halved sheets and divide physics coordinates by 4;
 * full-size ones divide by 2.
 */
public final class Backdrop {

    // Source regions (x, y, width, height) in the full-size wheel sprite sheet
    private static final int[] spriteRegions = {
            0, 0, 32, 32, 0, 0, 32, 32, 30, 0, 32, 32, 60, 0, 32, 32,
            0, 32, 35, 35, 0, 32, 35, 35, 33, 32, 35, 35, 66, 32, 35, 35,
            0, 67, 39, 39, 0, 67, 39, 39, 37, 67, 39, 39, 74, 67, 39, 39,
            140, 70, 56, 70, 140, 70, 56, 70, 140, 0, 58, 70, 140, 0, 58, 70,
            101, 24, 27, 29, 113, 53, 27, 29, 113, 82, 27, 29, 113, 111, 27, 29,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 106, 33, 33, 0, 106, 33, 33, 33, 106, 71, 35, 33, 106, 71, 35,
            92, 0, 45, 24
    };

    // Source regions (x, y, width, height) in the small wheel sprite sheet
    private static final int wheelRegions[] = {
            0, 0, 16, 16,
            16, 0, 16, 16,
            0, 16, 17, 17,
            17, 16, 17, 17,
            0, 33, 19, 19,
            19, 33, 19, 19,
            55, 0, 29, 35,
            56, 35, 28, 35,
            34, 12, 14, 15,
            38, 27, 14, 15,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 52, 16, 16,
            16, 52, 34, 17,
            32, 0, 23, 12,
    };

    private Image bodyImage;
    private Image wheelImage;
    private Image diskImage;
    private Image nitroImage;
    private Image backLightImage;

    private int wheelAngle;

    // Screen coordinates of lower-left corner of the truck
    // Used to calculate relative wheel / flame positions
    public int x;
    public int y;

    private boolean showBackLight;

    public Driver car;
    public TruckSpec model;

    // Nitro animation frame
    private int nitroFrame = -1;

    // True if model uses small wheel sprites
    public boolean smallSprites;

    private dh raceLogic;

    private int baseX;

    private static Class hbClass;
    private static Class dhClass;

    public Backdrop() {
        // The Class is cached in a static field, so forName runs once per class load rather than
        // once per instance.
        Class c = dhClass == null ? (dhClass = loadClass("unnamed.dh")) : dhClass;
        this.raceLogic = (dh) GameApp.registry.get(c);
        baseX = 0;
    }

    /**
     * Sets nitro frame.
     */
    public final void setNitroActive(boolean active) {
        // -1 means no nitro is drawn; 0 restarts the animation at its first frame.
        nitroFrame = active ? 0 : -1;
    }

    public final boolean isActive() {
        if (car != null)
            return true;
        return false;
    }

    /**
     * Where the loaded car stands on the track, 0 without one.
     */
    public final float getStartDistance() {
        return car == null ? 0.0F : car.getPosition();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setCar(Driver driver) {

        // A non-null body image means a truck was loaded before, so its wheel, disk and body
        // images are released before loading new ones.
        if (bodyImage != null) {
            GameCanvas.releaseImage(wheelImage);
            GameCanvas.releaseImage(diskImage);
            GameCanvas.releaseImage(bodyImage);

            bodyImage = null;
            wheelImage = null;
            diskImage = null;
            System.gc();
        }

        car = driver;
        model = driver.tuning;

        int tint;
        // Flagged drivers get a fixed tint value instead of their position row.
        if (driver.isBroken())
            tint = -16776961;
        else
            tint = driver.getBodyColors().row;

        // loadBodyImage returns false on any Throwable. The fallback swaps in the model built by
        // hb with 16 and retints it with the position row. The second result is not checked, so
        // bodyImage can stay null, and paint then draws nothing.
        if (!loadBodyImage(tint)) {
            Class c = hbClass == null ? (hbClass = loadClass("unnamed.hb")) : hbClass;
            model = ((hb) GameApp.registry.get(c)).buildTruck(16).tuning;
            loadBodyImage(driver.getBodyColors().row);
        }

        // The sheet chosen here must match the region table draw indexes: wheelRegions for small,
        // spriteRegions for full size.
        wheelImage = GameCanvas.loadImage("/truck_models/" + (smallSprites ? "wheel_small.png" : "wheel.png"));

        // The disk tint comes from getDiskColors().row, while the body tint came from
        // getBodyColors().row.
        loadDiskImage(driver.isBroken() ? -16776961 : driver.getDiskColors().row);

        // Only the full-size branch of draw uses these images; the small branch returns before
        // reaching them.
        if (!smallSprites) {
            backLightImage = GameCanvas.loadImage("back_light.png");
            nitroImage = GameCanvas.loadImage("nitro.png");
        }

    }

    /**
     * The layer order is rear wheels, body, flames, disks, back light, nitro. Anchor 36 is
     * Graphics.BOTTOM|LEFT and 10 is VCENTER|RIGHT.
     */
    public final void paint(Graphics g) {
        if (car == null || bodyImage == null)
            return;

        if (smallSprites) {
            int anchor = 36;
            int offset;
            // Models with flameStyle 7 get no rear wheel pair and get an extra disk below.
            if (model.flameStyle != 7) {
                // Indices 56..59 are the last wheelRegions entry.
                g.drawRegion(wheelImage, wheelRegions[56], wheelRegions[57], wheelRegions[58], wheelRegions[59], 0, x + model.anchors.anchor1.row / 4, y - model.anchors.anchor1.col / 4, anchor);
                g.drawRegion(wheelImage, wheelRegions[56], wheelRegions[57], wheelRegions[58], wheelRegions[59], 0, x + model.anchors.anchor2.row / 4, y - model.anchors.anchor2.col / 4, anchor);
            }
            g.drawImage(bodyImage, x, y, anchor);

            // Each flame style owns two 4-int entries. For example, flameStyle 3 gives offset 16:
            // the left flame at 16..19 and the right at 20..23. flameStyle 1..7 stays inside the
            // table.
            offset = (model.flameStyle - 1) << 3;
            g.drawRegion(wheelImage, wheelRegions[offset], wheelRegions[offset + 1], wheelRegions[offset + 2], wheelRegions[offset + 3], 0, x + model.anchors.anchor5.row / 4, y - model.anchors.anchor5.col / 4, anchor);
            g.drawRegion(wheelImage, wheelRegions[offset + 4], wheelRegions[offset + 5], wheelRegions[offset + 6], wheelRegions[offset + 7], 0, x + model.anchors.anchor6.row / 4, y - model.anchors.anchor6.col / 4, anchor);

            // Disk frames are squares whose side is the sheet height; the small branch draws frame
            // 0 without a transform.
            int diskSize = diskImage.getHeight();
            g.drawRegion(diskImage, 0, 0, diskSize, diskSize, 0, x + model.anchors.anchor3.row / 4, y - model.anchors.anchor3.col / 4, anchor);
            g.drawRegion(diskImage, 0, 0, diskSize, diskSize, 0, x + model.anchors.anchor4.row / 4, y - model.anchors.anchor4.col / 4, anchor);
            if (model.flameStyle == 7) {
                // The extra disk sits 77 physics units right of the right front wheel.
                g.drawRegion(diskImage, 0, 0, diskSize, diskSize, 0, x + (model.anchors.anchor4.row + 77) / 4, y - model.anchors.anchor4.col / 4, anchor);
            }
            return;
        }

        if (model.flameStyle != 7) {
            // Indices 112..115 are the last spriteRegions entry.
            g.drawRegion(wheelImage, spriteRegions[112], spriteRegions[113], spriteRegions[114], spriteRegions[115], 0, x + model.anchors.anchor1.row / 2, y - model.anchors.anchor1.col / 2, 36);
            g.drawRegion(wheelImage, spriteRegions[112], spriteRegions[113], spriteRegions[114], spriteRegions[115], 0, x + model.anchors.anchor2.row / 2, y - model.anchors.anchor2.col / 2, 36);
        }
        g.drawImage(bodyImage, x, y, 36);

        // Each gear count owns four entries: left flame at +0 or +4, right flame at +8 or +12. The
        // +4 variant is used when the driver is flagged and flags[5] is set. For example,
        // flameStyle 2 gives offset 16, or 20 with the variant.
        int offset = car.isBroken() && car.flags[5] ? (model.flameStyle - 1 << 4) + 4 : model.flameStyle - 1 << 4;
        int transform = 0;
        // wheel flame left
        g.drawRegion(wheelImage, spriteRegions[offset], spriteRegions[offset + 1], spriteRegions[offset + 2], spriteRegions[offset + 3], 0, x + model.anchors.anchor5.row / 2, y - model.anchors.anchor5.col / 2, 36);
        // wheel flame right
        g.drawRegion(wheelImage, spriteRegions[offset + 8], spriteRegions[offset + 9], spriteRegions[offset + 10], spriteRegions[offset + 11], 0, x + model.anchors.anchor6.row / 2, y - model.anchors.anchor6.col / 2, 36);

        int width = diskImage.getHeight();
        // At velocity 30 or more, the second square frame (x = width) is used.
        int frameX = car.getVelocity() >= 30.0F ? width : 0;

        // Pick the sprite transform for the current wheel angle
        switch ((int) ((wheelAngle + 9) / 18 % 4)) {
            case 2:
                transform = 3;
                break;
            case 3:
                transform = 6;
                break;
            case 1:
                transform = 5;
        }

        // Disks
        g.drawRegion(diskImage, frameX, 0, width, width, transform, x + model.anchors.anchor3.row / 2, y - model.anchors.anchor3.col / 2, 36);
        g.drawRegion(diskImage, frameX, 0, width, width, transform, x + model.anchors.anchor4.row / 2, y - model.anchors.anchor4.col / 2, 36);

        // Extra disk offset from the right front wheel
        if (model.flameStyle == 7)
            g.drawRegion(diskImage, frameX, 0, width, width, transform, x + (model.anchors.anchor4.row + 77) / 2, y - model.anchors.anchor4.col / 2, 36);

        if (showBackLight)
            g.drawImage(backLightImage, x + model.anchors.anchor7.row / 2, y - model.anchors.anchor7.col / 2, 36);

        // The nitro strip is 34x11 frames stacked vertically. The frame advances once per draw and
        // wraps from 3 to 0.
        if (nitroFrame >= 0) {
            g.drawRegion(nitroImage, 0, nitroFrame * 11, 34, 11, 0, x + model.anchors.anchor8.row / 2, y - model.anchors.anchor8.col / 2, 10);
            nitroFrame++;
            if (nitroFrame > 3)
                nitroFrame = 0;
        }

    }

    public final void release() {

        GameCanvas.releaseImage(wheelImage);
        GameCanvas.releaseImage(diskImage);
        GameCanvas.releaseImage(bodyImage);
        GameCanvas.releaseImage(nitroImage);
        GameCanvas.releaseImage(backLightImage);

        // With bodyImage null, getBodyWidth returns 0.
        wheelImage = diskImage = bodyImage = backLightImage = nitroImage = null;

    }


    public final int getWidth() {
        if (bodyImage == null)
            return 0;
        return bodyImage.getWidth();
    }


    public final void showBackLight(boolean show) {
        showBackLight = show;
    }


    public final void loadDiskImage(int tint) {

        GameCanvas.releaseImage(diskImage);

        // The previous disk is released first; the file name comes from model.displayName.
        diskImage = GameCanvas.loadTintedImage("/truck_models/" + model.displayName + "_disk.png", tint, smallSprites);

    }

    /**
     * Returns false on any Throwable, leaving bodyImage null. Only partly transparent pixels are
     * blended toward the tint.
     */
    public final boolean loadBodyImage(int tint) {

        GameCanvas.releaseImage(bodyImage);
        bodyImage = null;

        try {
            Image tempImage = Image.createImage("/truck_models/" + model.displayName + ".png");
            int w = tempImage.getWidth();
            int h = tempImage.getHeight();
            int[] pixels = new int[w * h];
            tempImage.getRGB(pixels, 0, w, 0, 0, w, h);

            System.gc();

            // The tint is read with red in the top byte and green and blue in the next two; the
            // low byte is not used.
            int r = tint >>> 24;
            int g = (tint >> 16) & 0xFF;
            int b = (tint >> 8) & 0xFF;

            // A partly transparent pixel in the first or last row counts as a border pixel. Left
            // and right neighbours at row ends wrap into the adjacent row.
            for (int i = 0; i < pixels.length; i++) {
                int alpha = pixels[i] >>> 24;
                if (alpha <= 0 || alpha >= 255) {
                    continue; // ignore fully opaque or fully transparent pixels
                }

                int cr = (pixels[i] >> 16) & 0xFF;
                int cg = (pixels[i] >> 8) & 0xFF;
                int cb = (pixels[i]) & 0xFF;
                // For example, alpha 128, channel 200 and tint 0 give 200*128/255 = 100.
                cr = Math.min(255, (cr * alpha + r * (255 - alpha)) / 255);
                cg = Math.min(255, (cg * alpha + g * (255 - alpha)) / 255);
                cb = Math.min(255, (cb * alpha + b * (255 - alpha)) / 255);

                // border pixels keep their alpha, inner ones become opaque
                boolean border = i < w || i >= pixels.length - w
                        || pixels[i - w] >>> 24 == 0
                        || pixels[i + w] >>> 24 == 0
                        || pixels[i + 1] >>> 24 == 0
                        || pixels[i - 1] >>> 24 == 0;
                pixels[i] = ((border ? alpha : 255) << 24) + (cr << 16) + (cg << 8) + cb;

            }

            if (smallSprites) {
                // Small mode halves the body to match the /4 coordinates used in draw.
                bodyImage = GameCanvas.halveImage(null, pixels, w, h);
            } else {
                bodyImage = Image.createRGBImage(pixels, w, h, true);
            }

            System.gc();
            return true;

        } catch (Throwable e) {
        }
        return false;

    }

    /**
     * Only action 5 has an effect. It tells the car's listener (show) within the first 10 m while rpm
     * exceeds 3000.
     */
    public final void advance(int action) {

        if (car == null)
            return;

        switch (action) {

            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;

            case 5:
                if (car.getPosition() > 0
                        && car.getPosition() < 10.0F
                        && car.getRpm() > 3000.0F)
                    car.getState().show();
                break;
        }

    }

    public final void step(int ticks) {

        if (car != null) {
            car.update(ticks, 200000);
        }

        // Set even when no truck is loaded.
        showBackLight = true;
    }

    public final void advanceBy(int ticks, int finishDistance) {

        if (car != null) {
            // Runs in 4-tick steps and drops the remainder; for example, 10 ticks give 2 steps.
            int steps = ticks / 4;
            for (int t = 0; t < steps; t++) {
                if (car.getPosition() < finishDistance) {
                    tick();
                    car.advance(4, finishDistance);
                } else {
                    car.update(4f, 200000);
                }
            }
        }

    }

    public final void step(int ticks, int finishDistance) {

        if (car != null) {
            // fullTicks is always 0, so exactly one 4-tick step runs.
            int fullTicks = 0 / 4;
            for (int t = 0; t <= fullTicks; t++) {
                if (car.getPosition() < finishDistance) {
                    car.advance(4, finishDistance);
                } else {
                    car.update(4f, 200000);
                }
            }
        }

    }

    public final void finish(int finishDistance) {

        if (car != null) {
            // Ends only once the position reaches finishDistance; each pass replays the saved race
            // log up to now and advances 4 ticks.
            while (car.getPosition() < finishDistance) {
                tick();
                car.advance(4, finishDistance);
            }
        }

    }

    public final void tick() {
        if (car != null)
            raceLogic.pushState(car);
    }

    public final void setOffset(float painterVx, float painterVy) {

        // The body-width terms cancel, leaving 165 - front wheel x/2 - disk height. For
        // example, x 100 and disk 20 give 95. Requires a loaded model and disk.
        baseX = 165 - getWidth() + (getWidth() - model.anchors.anchor3.row / 2 - diskImage.getHeight());
        // 0.2777778 is 1/3.6 (km/h to m/s). With time 0 the angle does not change and only x is
        // set.
        updateSpeed(0, 0, car.getVelocity() * 0.2777778F);

    }

    /**
     * Moves the car to the given x offset and advances the wheel angle by speed / wheelCircumference * time,
     * wrapped to 360.
     */
    public final void updateSpeed(float offset, float time, float speed) {
        x = (int) offset + baseX;
        if (car != null) {
            // For example, speed 10, circumference 2 and time 3 add 15 degrees. The sum is truncated
            // to int before % 360, and a negative sum stays negative.
            float rev = speed / model.wheelCircumference * time;
            wheelAngle = (int) (wheelAngle + rev) % 360;
        }
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // A missing class surfaces as an Error, not a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
