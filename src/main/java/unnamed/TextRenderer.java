package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures the game's text in the phone's own small font, in one colour at a time.
 */
public final class TextRenderer {
    private static final Font PLAIN = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Font font = PLAIN;
    private static int color = -1;

    public static void setColor(int argb) {
        color = argb;
    }

    /**
     * A Font style (bold, italic); -1 is the plain font.
     */
    public static void setStyle(int style) {
        font = style < 0 ? PLAIN : Font.getFont(Font.FACE_PROPORTIONAL, style, Font.SIZE_SMALL);
    }

    public static void reset() {
        font = PLAIN;
        color = -1;
    }

    /**
     * Draws at an MIDP anchor. VCENTER, which Graphics.drawString refuses, is turned into TOP
     * half a line higher.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
            y -= font.getHeight() / 2;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setFont(font);
        g.setColor(color & 0xFFFFFF);
        g.drawString(text, x, y, anchor);
    }

    public static int measure(String text) {
        return text == null ? 0 : font.stringWidth(text);
    }

    /**
     * Breaks text into lines no wider than width, at spaces and at '\n'. A word wider than the
     * line stands alone on its line.
     */
    public static Vector wrap(String text, int width) {
        Vector lines = new Vector();
        if (text == null) {
            return lines;
        }
        StringBuffer line = new StringBuffer();
        int start = 0;
        int length = text.length();
        while (start <= length) {
            int end = start;
            while (end < length && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                ++end;
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && measure(line.toString() + ' ' + word) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            if (end >= length || text.charAt(end) == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            start = end + 1;
        }
        return lines;
    }
}
