/*
 * Draws one line of text on a UiTiles bar. setText measures the text and picks a mode: centred if
 * it fits, otherwise scrolling from the left padding. In scrolling mode paint clips to the bar
 * minus its padding and draws two copies one gap apart, moving both 1 px left per 150 ms of ticks,
 * so the text loops.
 */
package unnamed;

import com.telrilin.dragracing.UiTiles;
import javax.microedition.lcdui.Graphics;

// label widget with text support of scrolling and alignment
public final class TextLabel extends BaseWidget {
    private int barType;
    public int x;
    public int y;
    public int width;
    public int height;
    private int padding = 5;
    private String text;
    private int color = -1;
    private int textWidth;
    private int textX;
    private int textY;
    private boolean scrolling;
    
    
    public TextLabel() {
        barType = -1;
        height = UiTiles.getBarHeight(barType);
        // Vertical centre of the bar. For example, height 20 gives 11.
        textY = height / 2 + 1;
    }
    
    public TextLabel(int barType, String text, int x, int y, int width) {
        this.barType = barType;
        this.width = width;
        
        height = UiTiles.getBarHeight(barType);
        textY = height / 2 + 1;
        
        setPosition(x, y);
        setText(text, true);
    }

    public final void setText(String text, boolean resetScroll) {
        this.text = text;
        textWidth = TextRenderer.measure(text);
        // Leaves 6 px of slack: with width 100, text up to 94 px wide is centred.
        if (textWidth > width - 6) {
            scrolling = true;
            textX = padding;
        } else {
            scrolling = false;
            textX = width / 2;
        }
        if (resetScroll) {
            // Passing false keeps the scroll timing, though textX has already been reset above.
            scrollTimer = 0;
        }
    }

    public final void setColor(int newColor) {
        this.color = newColor;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void release() {
        if (released) {
            return;
        }
        super.release();
        text = null;
    }

    private long scrollTimer = 0;

    // draws label widget, scrolling text left if it overflows label width
    public final void paint(Graphics g, long tick) {
        if (!this.visible || text == null) {
            return;
        }
        UiTiles.drawBar(g, barType, x, y, width);
        TextRenderer.setColor(color);
        if (!scrolling) {
            TextRenderer.drawText(g, text, x + textX, y + textY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            UiTiles.pushClip(g);
            g.clipRect(x + padding, y, width - (padding << 1), height);
            TextRenderer.drawText(g, text, x + textX, y + textY, Graphics.LEFT | Graphics.VCENTER);
            // The second copy starts 2 × padding after the first ends, filling the space as the
            // first slides out.
            TextRenderer.drawText(g, text, x + textX + textWidth + (padding << 1), y + textY, Graphics.LEFT | Graphics.VCENTER);
            
            scrollTimer += tick;
            // Leftover time is kept, so 170 ms gives one step and carries 20 ms.
            if (scrollTimer > 150) {
                scrollTimer = scrollTimer % 150;
                textX--;
                // Resets once the second copy reaches the padding, where the first copy started,
                // so the jump is invisible; with textWidth 100 and padding 5 this happens at textX
                // -105.
                if (textX + textWidth + (padding << 1) <= padding) {
                    textX = padding;
                }
            }
            
            UiTiles.popClip(g);
        }
    }
    
    protected final BaseWidget[] createArray(int capacity) {
        return new TextLabel[capacity];
    }
    
    /**
     * Adds this label through BaseWidget.append, which grows the array by five when its last slot
     * is taken.
     */
    public final BaseWidget[] append(BaseWidget[] list) {
        return append(list, this);
    }
}
