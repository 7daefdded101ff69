/*
 * Draws every interface element with Graphics primitives at computed positions. Buttons and icons
 * take their size from their id and are placed by MIDP anchor flags through anchorX and anchorY.
 * Translucent areas are drawn from two prebuilt 320×240 ARGB images, clipped to the area. pushClip
 * and popClip keep one stack of saved clip rectangles shared by all callers, so every push needs a
 * matching pop in the same drawing pass.
 */
package com.telrilin.dragracing;

import java.util.Stack;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The interface tiles: buttons and icons by id, framed menu bars, labels, panels and filled
 * areas. They are drawn with plain shapes, so load and release have nothing to do.
 */
public final class UiTiles {
    private static final int BUTTON_SIZE = 30;
    private static final int ICON_SIZE = 12;
    private static final int MARK_SIZE = 8;
    private static final int BAR_HEIGHT = 20;
    private static final int FRAME_THICKNESS = 28;
    private static final int FRAME_PADDING = 6;
    private static final int LOGO_WIDTH = 40;
    private static final int LOGO_HEIGHT = 16;
    /**
     * Each saved clip is an int[4] of x, y, width and height. popClip on an empty stack throws
     * EmptyStackException.
     */
    private static final Stack clips = new Stack();
    private static final Font ID_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Both images are built when the class loads, each from 76,800 pixels, and are only read after
     * that.
     */
    private static final Image BOX = filled(0xC0101010);
    private static final Image SHADE = filled(0x90182030);

    public static void loadUi() {
    }

    public static void loadButtons() {
    }

    public static void releaseButtons() {
    }

    public static void loadLogos() {
    }

    public static void releaseLogos() {
    }

    public static int getButtonWidth(int id) {
        return size(id);
    }

    public static int getButtonHeight(int id) {
        return size(id);
    }

    /**
     * Money (3), fuel (5), nitro (8), the clock (17) and levels done (16) are the small icons drawn
     * beside figures; the win marks (0) and stars (1 won, 2 not) are smaller, stars 9 px apart.
     */
    private static int size(int id) {
        // Ids 0 to 2, and any negative id, are marks.
        if (id <= 2) {
            return MARK_SIZE;
        }
        return id == 3 || id == 5 || id == 8 || id == 16 || id == 17 ? ICON_SIZE : BUTTON_SIZE;
    }

    public static int getBarHeight(int type) {
        return BAR_HEIGHT;
    }

    /**
     * The thickness of a framed menu bar of the given type.
     */
    public static int getFrameHeight(int type) {
        return FRAME_THICKNESS;
    }

    /**
     * The inner margin of a framed menu bar of the given type.
     */
    public static int getFramePadding(int type) {
        return FRAME_PADDING;
    }

    /**
     * A button or icon tile at an MIDP anchor; odd ids are the highlighted look of the id before.
     */
    public static void drawButton(Graphics g, int id, int x, int y, int frame, int anchor) {
        int size = size(id);
        // Example: a 30 px button at (100, 50) with HCENTER | VCENTER (3) gets its top left corner
        // at (85, 35).
        int left = anchorX(x, size, anchor);
        int top = anchorY(y, size, anchor);
        g.setColor((id & 1) != 0 ? 0x707890 : 0x505868);
        g.fillRoundRect(left, top, size, size, 8, 8);
        g.setColor(0xD0D0D0);
        // The outline is one pixel smaller, so its right and bottom edges fall on the last pixels
        // of the filled area.
        g.drawRoundRect(left, top, size - 1, size - 1, 8, 8);
        // The tile id, small, so that placeholder buttons can be told apart.
        if (size == BUTTON_SIZE) {
            g.setFont(ID_FONT);
            g.drawString(Integer.toString(id), left + size / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    public static void drawLogo(Graphics g, int logoId, int x, int y, int anchor) {
        int left = anchorX(x, LOGO_WIDTH, anchor);
        int top = anchorY(y, LOGO_HEIGHT, anchor);
        g.setColor(0xE0E0E0);
        g.fillRect(left, top, LOGO_WIDTH, LOGO_HEIGHT);
        g.setColor(0x404040);
        g.drawRect(left, top, LOGO_WIDTH - 1, LOGO_HEIGHT - 1);
    }

    /**
     * A label bar; type -1 is the plain row of lists.
     */
    public static void drawBar(Graphics g, int type, int x, int y, int width) {
        g.setColor(type < 0 ? 0x303848 : 0x405070);
        g.fillRect(x, y, width, BAR_HEIGHT);
    }

    public static void drawFramedBar(Graphics g, int type, int x, int y, int width) {
        g.setColor(0x283040);
        g.fillRoundRect(x, y, width, FRAME_THICKNESS, 10, 10);
        g.setColor(type == 0 ? 0xA0A8B8 : 0xF0C040);
        // Type 0 gets a grey border, and every other type gets a gold one.
        g.drawRoundRect(x, y, width - 1, FRAME_THICKNESS - 1, 10, 10);
    }

    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x202838);
        g.fillRect(x, y, width, height);
        g.setColor(0x8090A0);
        g.drawRect(x, y, width - 1, height - 1);
    }

    /**
     * Style 1 is the dark box behind text, style 2 the shade laid over the screen behind a popup
     * or over a disabled item; both let what is under them show through.
     */
    public static void drawTiledRect(Graphics g, int style, int x, int y, int width, int height) {
        // Drawn as an image: the emulator's drawRGB ignores alpha, translation and the clip.
        Image shade = style == 2 ? SHADE : BOX;
        // The caller's clip is saved and restored around the loop, because clipRect can only
        // narrow it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        // The image is 320×240, so it is repeated in steps of that size until the area is covered,
        // and the clip cuts the last tiles to fit. A 400×100 area takes two images side by side.
        for (int top = y; top < y + height; top += 240) {
            for (int left = x; left < x + width; left += 320) {
                g.drawImage(shade, left, top, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        if (style != 2) {
            g.setColor(0x606060);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    private static Image filled(int argb) {
        int[] pixels = new int[320 * 240];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = argb;
        }
        // The true flag keeps the alpha byte, which is what makes both images translucent.
        return Image.createRGBImage(pixels, 320, 240, true);
    }

    public static void pushClip(Graphics g) {
        clips.push(new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
    }

    public static void popClip(Graphics g) {
        int[] clip = (int[]) clips.pop();
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static int anchorX(int x, int width, int anchor) {
        // HCENTER takes precedence over RIGHT. LEFT, or no horizontal flag, leaves x as the left
        // edge.
        if ((anchor & Graphics.HCENTER) != 0) {
            return x - width / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
    }

    private static int anchorY(int y, int height, int anchor) {
        // VCENTER takes precedence over BOTTOM. TOP, BASELINE or no vertical flag leaves y as the
        // top edge.
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - height / 2;
        }
        return (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
    }
}
