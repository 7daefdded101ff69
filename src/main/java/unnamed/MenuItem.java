/*
 * A clickable menu entry drawn either as a framed text bar or as an icon button, with focus,
 * enabled and visibility state, plus static helpers that route pointer and key input over an array
 * of items. A pointer press gives focus to the item under it, and the matching release fires the
 * item's Handler only if that item still holds focus. Keys move focus between enabled, visible
 * neighbours or activate the focused item. Text too wide for its bar scrolls continuously,
 * advanced by the time passed to paint.
 */
package unnamed;

import com.telrilin.dragracing.UiTiles;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends BaseWidget {
    
    public int itemType;
    /**
     * -1 marks a text bar; any other value selects the icon style in paint, which draws image
     * iconId, or iconId + 1 when highlighted.
     */
    private int iconId = -1;
    public boolean highlighted;
    private String text;
    private int yTextOffset;
    private int xTextOffset;
    private int textWidth;
    public int width;
    public int x;
    public int y;
    public boolean showFocusBorder = true;
    /**
     * 0 means unfocused and 1 focused; no other value is assigned in this class.
     */
    private int focusState;
    public int height;
    private Handler listener;
    public boolean wideHitArea;
    private int anchor = 0;
    public boolean enabled = true;
    private boolean scrolling;
    private long scrollTimer = 0;
    private int padding;
    private int textStyle = -1;
    public boolean focusable;

    /**
     * Text bar constructor: height and padding come from UiTiles for the item type and must be set
     * before setText, which reads both.
     */
    public MenuItem(int type, String title, int width, Handler listener) {
        itemType = type;
        this.width = width;
        focusState = 0;
        this.listener = listener;
        height = UiTiles.getFrameHeight(itemType);
        padding = UiTiles.getFramePadding(itemType);
        setText(title);
    }

    public final void setText(String text) {
        scrolling = false;
        this.text = text;
        textWidth = TextRenderer.measure(text);
        // The label's vertical centre sits one pixel below the bar's middle; for example, height
        // 30 gives yTextOffset 16.
        yTextOffset = height / 2 + 1;
        // Text scrolls once it is wider than width - 6. With width 60, a 55-pixel label scrolls,
        // starting at the left padding, while a 54-pixel one is centred at 30.
        if (textWidth > width - 6) {
            scrolling = true;
            xTextOffset = padding;
        } else {
            xTextOffset = width / 2;
        }
    }

    /**
     * Icon constructor: size comes from UiTiles for the icon and no text is set, so paint relies
     * on the icon branch, taken whenever icon is not -1.
     */
    public MenuItem(int icon, Handler listener) {
        iconId = icon;

        width = UiTiles.getButtonWidth(icon);
        height = UiTiles.getButtonHeight(icon);
        focusState = 0;
        this.listener = listener;
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final void setListener(Handler listener) {
        this.listener = listener;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isFocused() {
        return focusState == 1;
    }

    public final void focus() {
        focusState = 1;
    }

    public final void blur() {
        focusState = 0;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void release() {
        // A focusable item (the top bar sets it) keeps its text and skips the base release.
        if (focusable) {
            return;
        }
        super.release();
        text = null;
    }

    public final void paint(Graphics g, long tick) {
        if (!visible) {
            return;
        }
        if (iconId != -1) {
            // icon style.
            UiTiles.drawButton(g, iconId + (highlighted ? 1 : 0), x + width / 2,
                    y + height / 2, anchor, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            // standard menu style.
            UiTiles.drawFramedBar(g, itemType, x, y, width);

            TextRenderer.setStyle(textStyle);
            if (!scrolling) {
                TextRenderer.drawText(g, text, x + xTextOffset, y + yTextOffset, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                UiTiles.pushClip(g);
                // cut text by border of menu while it's scrolling
                g.setClip(x + padding, y, width - (padding << 1), height);
                // Two copies are drawn, the second textWidth + 2 * padding to the right, so a gap
                // of twice the padding separates the end of the text from its repeat.
                TextRenderer.drawText(g, text, x + xTextOffset, y + yTextOffset, Graphics.VCENTER | Graphics.LEFT);
                TextRenderer.drawText(g, text, x + xTextOffset + textWidth + (padding << 1), y + yTextOffset, Graphics.VCENTER | Graphics.LEFT);
                // scrolling text
                scrollTimer += tick;
                // The offset moves at most one pixel per paint, once more than 150 time units have
                // built up. The remainder is kept: with tick = 400, one step is taken and 100 carries
                // over.
                if (scrollTimer > 150) {
                    scrollTimer %= 150;
                    xTextOffset--;
                    // Once the second copy's left edge reaches the left padding, the offset jumps
                    // back so the first copy takes its place. With padding 4 and textWidth 100,
                    // the reset comes when the offset reaches -104, after 108 steps.
                    if (xTextOffset + textWidth + (padding << 1) <= padding) {
                        xTextOffset = padding;
                    }
                }
                UiTiles.popClip(g);
            }
        }

        // The focus border is two rectangles 2 and 3 pixels outside the item; the disabled overlay
        // after it is drawn last, over the item's own area.
        if (focusState == 1 && showFocusBorder) {
            g.setColor(0x37B6FF);
            g.drawRect(x - 2, y - 2, width + 3, height + 3);
            g.drawRect(x - 3, y - 3, width + 5, height + 5);
        }
        
        if (!enabled) {
            UiTiles.drawTiledRect(g, 2, x, y, width, height);
        }
    }

    /**
     * Fires the listener directly, as handleKey does for its activation keys; hidden or disabled
     * items do nothing.
     */
    public final void activate() {
        if (!visible || !enabled) {
            return;
        }
        if (listener != null) {
            listener.handle(this);
        }
    }

    public final boolean onPress(int px, int py) {
        if (visible && enabled && hitTest(px, py)) {
            focusState = 1;
            return true;
        } else {
            focusState = 0;
            return false;
        }
    }

    /**
     * A release only counts when it lands inside the same item that an earlier press focused, so
     * moving off the item before releasing cancels the action. Focus is cleared either way.
     */
    public final boolean onRelease(int px, int py) {
        if (visible && enabled && hitTest(px, py) && focusState == 1) {
            focusState = 0;
            if (listener != null) {
                listener.handle(this);
            }
            return true;
        } else {
            focusState = 0;
            return false;
        }
    }

    /**
     * Bounds are exclusive, with a margin of 20 or 5 px. For x 10 and width 60, the normal area
     * accepts px from 6 to 74.
     */
    private boolean hitTest(int px, int py) {
        if (wideHitArea) {
            return px > x - 20 && px < x + width + 20 && py > y - 20 && py < y + height + 20;
        } else {
            return px > x - 5 && px < x + width + 5 && py > y - 5 && py < y + height + 5;
        }
    }

    public final BaseWidget[] append(BaseWidget[] list) {
        return super.append(list, this);
    }

    /**
     * Returns MenuItem[] rather than BaseWidget[], so arrays created through this hook can be cast
     * back to MenuItem[].
     */
    protected final BaseWidget[] createArray(int capacity) {
        return new MenuItem[capacity];
    }

    public static MenuItem findLastSelectable(MenuItem[] items, boolean b) {
        for (int i = items.length - 1; i >= 0; i--) {
            if (items[i] == null || !items[i].enabled || !items[i].visible) {
                continue;
            }
            return items[i];
        }
        return null;
    }

    public static int countVisible(MenuItem[] menuItems) {
        int count = 0;
        for (int i = 0; i < menuItems.length; i++) {
            if (menuItems[i] == null) {
                continue;
            }
            if (menuItems[i].visible) {
                count++;
            }
        }
        return count;
    }

    public static void clearFocus(MenuItem[] items, boolean showBorders) {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            items[i].focusState = 0;
            if (showBorders) {
                items[i].showFocusBorder = true;
            }
        }
    }

    /**
     * Works in two passes. The first returns the first focused item that is enabled and visible,
     * clearing focus and restoring the border flag on any focused item that is not. If none
     * qualifies, the second returns the first enabled, visible item without giving it focus, which
     * gives key handling a starting point. Returns null for a null array or when nothing is
     * selectable.
     */
    public static MenuItem findFocused(MenuItem[] items) {
        if (items == null) {
            return null;
        }

        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            if (items[i].isFocused()) {
                if (!items[i].enabled || !items[i].visible) {
                    items[i].focusState = 0;
                    items[i].showFocusBorder = true;
                } else {
                    return items[i];
                }
            }
        }
        
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                continue;
            } else if (items[i].visible && items[i].enabled) {
                return items[i];
            }
        }
        
        return null;
    }

    public static int indexOf(MenuItem item, MenuItem[] items) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    private static MenuItem findNeighbor(MenuItem item,
            MenuItem[] items, boolean next, boolean noWrap) {
        int idx = indexOf(item, items);
        if (idx == -1) {
            return null;
        }
        // The loop takes length - 1 steps, so each other slot is tried once and item itself is never
        // returned. A one-element array always yields null.
        for (int i = items.length - 1; i > 0; i--) {
            if (next) {
                idx++;
                if (idx == items.length) {
                    if (noWrap) {
                        return null;
                    }
                    idx = 0;
                }
            } else {
                idx--;
                if (idx < 0) {
                    if (noWrap) {
                        return null;
                    }
                    idx = items.length - 1;
                }
            }

            if (items[idx] == null || !items[idx].enabled || !items[idx].visible) {
                continue;
            }
            return items[idx];
        }
        return null;
    }

    /**
     * @return true if event is consumed, false if not.
     */
    public static boolean pressAt(int x, int y, MenuItem[] items) {
        if (items == null) {
            return false;
        }
        // All focus is cleared first, then items are offered the press in array order and the
        // first hit wins; where hit areas overlap, the earlier item takes focus.
        clearFocus(items, true);
        for (int j = 0; j < items.length; j++) {
            if (items[j] == null) {
                continue;
            }

            if (items[j].onPress(x, y)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return true if event is consumed, false if not.
     */
    public static boolean releaseAt(int x, int y, MenuItem[] items) {
        if (items == null) {
            return false;
        }
        // Items checked before the hit one lose focus inside onRelease. If no item takes the
        // release, every item's focus is cleared and its border flag restored.
        for (int j = 0; j < items.length; j++) {
            if (items[j] == null) {
                continue;
            }

            if (items[j].onRelease(x, y)) {
                return true;
            }
        }

        clearFocus(items, true);
        return false;
    }

    /**
     * @return true if event is consumed, false if not.
     */
    public static boolean handleKey(int keyCode, MenuItem[] items, boolean vertical) {
        // Vertical lists move with key codes 5 (next) and 2 (previous) and wrap around; horizontal
        // lists use 6 (next) and 1 (previous) and stop at the ends. Codes 8 and -6 activate the
        // focused item. Because findFocused falls back to the first selectable item, a move or an
        // activation works even when no item has focus yet.
        MenuItem focused = findFocused(items);
        if (focused == null) {
            return false;
        }
        if (vertical && (keyCode == 5 || keyCode == 2)) {
            // focus moving
            MenuItem neighbor = findNeighbor(focused, items, keyCode == 5, false);
            if (neighbor != null && neighbor != focused) {
                focused.focusState = 0;
                neighbor.focusState = 1;
                return true;
            }
        } else if (!vertical && (keyCode == 1 || keyCode == 6)) {
            // focus moving
            MenuItem neighbor = findNeighbor(focused, items, keyCode == 6, true);
            if (neighbor != null) {
                focused.focusState = 0;
                neighbor.focusState = 1;
                return true;
            }
        } else if (keyCode == 8 || keyCode == -6) {
            focused.activate();
            return true;
        }
        return false;
    }

}
