/*
 * Keeps a base value and a previewed change, turns both into pixel widths scaled to max, and
 * repaints the whole bar on every paint call. Callers set the value first and the preview after,
 * because setValue drops any preview.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A thin horizontal bar under a stats row: the base value filled in white over a dark track, and
 * a previewed change drawn past it in green (better) or red (worse). Values are clamped to 0..max.
 */
public final class Gauge {
    private final int max;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private int base;
    private int delta;
    private boolean better;
    /**
     * When false, paint draws nothing at all, not even the dark track.
     */
    public boolean active = true;

    public Gauge(int max, int x, int y, int width, int height) {
        this.max = max;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * A new value clears the previewed change. The bar is drawn at once, so animate has no effect.
     */
    public final void setValue(int value, boolean animate) {
        this.base = value;
        this.delta = 0;
    }

    public final int getBase() {
        return this.base;
    }

    public final int getDelta() {
        return this.delta;
    }

    public final void setDelta(int delta, boolean better) {
        this.delta = delta;
        this.better = better;
    }

    private int toPixels(int value) {
        // Gives the width in pixels for a value, and a max of 0 or less gives 0. E.g. with max 100
        // and width 50, a value of 30 maps to 15, 150 clamps to 50, and -10 clamps to 0.
        return (int) MathUtil.clamp(this.max <= 0 ? 0.0F : (float) value * this.width / this.max, 0.0F, this.width);
    }

    public final void paint(Graphics g) {
        if (!this.active) {
            return;
        }
        g.setColor(0x404040);
        g.fillRect(this.x, this.y, this.width, this.height);
        int from = toPixels(this.base);
        int to = toPixels(this.base + this.delta);
        g.setColor(0xFFFFFF);
        // White covers only the shorter length. E.g. with max 100, width 50, base 30 and delta
        // -10: from is 15 and to is 10, so 10 px are white, then a 5 px coloured strip runs from
        // 10 to 15.
        g.fillRect(this.x, this.y, Math.min(from, to), this.height);
        if (from != to) {
            g.setColor(this.better ? 0x00FF00 : 0xFF0000);
            g.fillRect(this.x + Math.min(from, to), this.y, Math.abs(to - from), this.height);
        }
    }
}
