/*
 * Widget that draws text as lines clipped to its bounds, in a colour chosen by whether it is
 * selected. resize joins the lines and rewraps them through TextWrapper when the width changes,
 * the height shrinks or the text no longer fits on one line, and it grows the height to fit the
 * wrapped lines. layout then turns the alignment bits of getFlags into x and y offsets, which
 * paint uses as the start of the first line.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedText extends Widget {

    private String[] lines;
    private Font font;
    /**
     * textColor is used while selected and dimColor otherwise; setColor sets them with theme 1 and
     * 2.
     */
    private int textColor = 0xFF000000;
    private int dimColor = 0xFF666666;
    private int offsetY;
    private int offsetX;
    private int lineSpacing;

    public WrappedText(final String text, final Font f) {
        super(100);
        // The text starts as a single unwrapped line until the first resize.
        this.lines = new String[]{text};
        this.font = f;
        this.lineSpacing = 1;
    }

    public final void paint(final Graphics g) {
        // The caller's clip is saved here and restored after drawing, so clipping to the widget
        // does not affect later painting.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(getX(), getY(), getWidth(), getHeight());
        int x = getX() + offsetX;
        int y = getY() + offsetY;
        for (int i = 0; i < lines.length; i++) {
            if (isSelected()) {
                g.setColor(textColor);
            } else {
                g.setColor(dimColor);
            }
            g.setFont(font);
            // Masking with 0x0D keeps only the HCENTER, LEFT and RIGHT anchor bits, and TOP (0x10)
            // is forced because y is stepped line by line.
            g.drawString(lines[i].trim(), x, y, getFlags() & 0x000D | 0x0010);
            y += font.getHeight() + lineSpacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void layout(final int anchor) {
        super.layout(anchor);
        offsetY = 1;
        offsetX = 1;
        if ((getFlags() & 0x0001) != 0) {
            // Centred text anchors at half the width; right-aligned text anchors at width - 1.
            offsetX = getWidth() >> 1;
        } else if ((getFlags() & 0x0008) != 0) {
            offsetX = getWidth() - 1;
        }

        if ((getFlags() & 0x0002) != 0) {
            // Vertical centring, for example height 40 and 2 lines of font height 12 plus spacing
            // 1: (40 - 26) >> 1 = 7. The subtraction binds before the shift.
            offsetY = getHeight() - lines.length * (font.getHeight() + lineSpacing) >> 1;
        } else if ((getFlags() & 0x0040) != 0) {
            // With bit 0x40 set, the block of lines ends 1 pixel above the bottom edge.
            offsetY = getHeight() - 1 - lines.length * (font.getHeight() + lineSpacing);
        }
    }

    public final void resize(final int width, final int height) {
        final int w = getWidth(), h = getHeight();
        super.resize(width, height);

        // re-wrap text when necessary
        String str = joinLines(lines);
        // Rewraps when the width changed, the height shrank, or the joined text is at least as
        // wide as the widget.
        if (w != getWidth() || h > getHeight() || font.stringWidth(str) >= getWidth()) {
            lines = TextWrapper.wrap(str, getWidth(), font);
            // Compares the height from before the resize. If the wrapped lines need more, the
            // height becomes lines * (font height + spacing) + 2; for example, 3 lines of 12 + 1
            // give 41.
            if (h < lines.length * (font.getHeight() + lineSpacing)) {
                super.resize(-1, lines.length * (font.getHeight() + lineSpacing) + 2);
            }
        }
        layout(getFlags());
    }

    public final void setColor(final int color, final int theme) {
        switch (theme) {
            case 1:
                textColor = color;
                break;

            case 2:
                dimColor = color;
                break;
        }
    }

    private static String joinLines(final String[] lines) {
        // Lines are concatenated with no separator between them.
        StringBuffer buf = new StringBuffer("");
        for (int i = 0; i < lines.length; i++) {
            buf.append(lines[i]);
        }
        return buf.toString();
    }

    public final String toString() {
        return joinLines(lines);
    }
}
