/*
 * Lays out and draws a panel with an optional title, wrapped text and up to two buttons, and
 * routes touches and keys to those buttons. The caller sets width, content and buttons and then
 * calls layout. layout wraps the text, computes height and places the buttons from the current
 * position, and paint draws what layout prepared. clear releases the buttons and drops the content
 * so the bubble can be reused.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.telrilin.dragracing.UiTiles;

public class InfoBubble {
    private String title;
    private String text;
    private Vector lines;
    private MenuItem leftButton;
    private MenuItem rightButton;
    public int width;
    public int height;
    private int x;
    private int y;
    private int iconState;
    private int titleColor;
    private int textColor;
    private boolean drawBorder;

    public InfoBubble() {
        // -1 means no background, and paint then skips the tiled fill.
        this.iconState = -1;
        this.titleColor = -256;
        this.textColor = -1;
        this.drawBorder = true;
    }

    /**
     * The bubble releases both buttons here, treating them as its own; lines is dropped so that
     * the next layout wraps the text again.
     */
    public void clear() {
        if (this.lines != null) {
            this.lines.removeAllElements();
        }
        if (this.leftButton != null) {
            this.leftButton.release();
        }
        if (this.rightButton != null) {
            this.rightButton.release();
        }
        this.title = null;
        this.text = null;
        this.lines = null;
        this.leftButton = null;
        this.rightButton = null;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setText(final String text) {
        this.text = text;
    }

    /**
     * Shifts the buttons by the change in position instead of placing them again, which keeps the
     * offsets layout gave them.
     */
    public final void setPosition(final int x, final int y) {
        final int dx = x - this.x;
        final int dy = y - this.y;
        this.x = x;
        this.y = y;
        if (this.leftButton != null) {
            this.leftButton.x += dx;
            this.leftButton.y += dy;
        }
        if (this.rightButton != null) {
            this.rightButton.x += dx;
            this.rightButton.y += dy;
        }
    }

    public final void setLeftButton(final MenuItem leftButton) {
        this.leftButton = leftButton;
    }

    public final void setRightButton(final MenuItem rightButton) {
        this.rightButton = rightButton;
    }

    public final void setIconState(final int iconState) {
        this.iconState = iconState;
    }

    /**
     * width must be set before this call, because wrapping and button placement depend on it.
     * Example with a title, two wrapped lines and one 30-pixel button: 10 + 19 + 26 + 6 + 30 + 6 +
     * 4 = 101.
     */
    public final void layout() {
        this.height = 10;
        if (this.title != null) {
            this.height += 19;
        }
        if (this.text != null) {
            this.lines = TextRenderer.wrap(this.text, this.width - 10);
            this.height += this.lines.size() * 13;
            this.height += 6;
        }
        if (this.leftButton != null || this.rightButton != null) {
            final int buttonTop = this.height;
            if (this.leftButton != null) {
                this.height += this.leftButton.height;
                this.leftButton.y = this.y + buttonTop;
                if (this.rightButton != null) {
                    // With two buttons the free width is split into three equal gaps: width 200
                    // with two 60-wide buttons gives a gap of 26, so the left button sits at x+26
                    // and the right one at x+52+60 = x+112.
                    this.leftButton.x = this.x + (this.width - (this.leftButton.width + this.rightButton.width)) / 3;
                }
                else {
                    this.leftButton.x = this.x + (this.width - this.leftButton.width) / 2;
                }
            }
            if (this.rightButton != null) {
                // Height grows by one button row only; when both buttons exist, the left button's
                // height stands for the row.
                if (this.leftButton == null) {
                    this.height += this.rightButton.height;
                }
                this.rightButton.y = this.y + buttonTop;
                if (this.leftButton != null) {
                    this.rightButton.x = this.x + ((this.width - (this.leftButton.width + this.rightButton.width)) / 3 << 1) + this.leftButton.width;
                }
                else {
                    this.rightButton.x = this.x + (this.width - this.rightButton.width) / 2;
                }
            }
            this.height += 6;
        }
        this.height += 4;
    }

    public void paint(final Graphics graphics, final long tick) {
        if (this.iconState != -1) {
            UiTiles.drawTiledRect(graphics, this.iconState, 0, 0, 320, 240);
        }
        if (this.drawBorder) {
            UiTiles.drawPanel(graphics, this.x, this.y, this.width, this.height);
        }
        // Starts 10 below the top, matching the 10 that layout begins with, so the drawn rows
        // agree with the computed height.
        int textY = this.y + 4 + 6;
        final int centerX = this.x + this.width / 2;
        if (this.title != null) {
            TextRenderer.setColor(this.titleColor);
            // 17 is the MIDP HCENTER | TOP anchor value, so each line is centered on centerX.
            TextRenderer.drawText(graphics, this.title, centerX, textY, 17);
            textY += 19;
        }
        // lines is set only by layout, so text given without a layout call is not drawn.
        if (this.lines != null) {
            TextRenderer.setColor(this.textColor);
            for (int i = 0; i < this.lines.size(); ++i) {
                TextRenderer.drawText(graphics, (String)this.lines.elementAt(i), centerX, textY, 17);
                textY += 13;
            }
        }
        if (this.leftButton != null) {
            this.leftButton.paint(graphics, tick);
        }
        if (this.rightButton != null) {
            this.rightButton.paint(graphics, tick);
        }
    }

    /**
     * The left button is tried first; whichever button accepts the press takes it, and the other
     * one loses focus.
     */
    public final boolean pressAt(final int x, final int y) {
        if (this.leftButton != null && this.leftButton.onPress(x, y)) {
            if (this.rightButton != null) {
                this.rightButton.blur();
            }
            return true;
        }
        if (this.rightButton != null && this.rightButton.onPress(x, y)) {
            if (this.leftButton != null) {
                this.leftButton.blur();
            }
            return true;
        }
        return false;
    }

    public final boolean releaseAt(final int x, final int y) {
        return (this.leftButton != null && this.leftButton.onRelease(x, y)) || (this.rightButton != null && this.rightButton.onRelease(x, y));
    }

    public final boolean handleKey(final int keyCode) {
        // These codes activate the right button whether or not it has focus.
        if (keyCode == -8 || keyCode == -7) {
            if (this.rightButton != null) {
                this.rightButton.activate();
                return true;
            }
        }
        else if (keyCode == 8 || keyCode == -6) {
            // Only a focused button is activated; when neither button has focus the key is not
            // consumed.
            if (this.leftButton != null && this.leftButton.isFocused()) {
                this.leftButton.activate();
                return true;
            }
            if (this.rightButton != null && this.rightButton.isFocused()) {
                this.rightButton.activate();
                return true;
            }
        }
        else if ((keyCode == 2 || keyCode == 5) && this.leftButton != null && this.rightButton != null) {
            // These codes toggle focus between the two buttons; if the left button lacks focus,
            // focus moves to it.
            if (this.leftButton.isFocused()) {
                this.rightButton.focus();
                this.leftButton.blur();
            }
            else {
                this.leftButton.focus();
                this.rightButton.blur();
            }
            return true;
        }
        return false;
    }
}
