/*
 * Static helpers that let a screen paint or free all of its widgets in one call, skipping null
 * arrays and null slots so the caller needs no checks of its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints and releases arrays of widgets. Arrays may be null and may hold null slots, as
 * BaseWidget.append leaves them.
 */
public final class ContainerView {

    public static void paintItems(Graphics g, long tick, BaseWidget[] items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                // Paints in array order, so a later widget draws over an earlier one where they
                // overlap.
                items[i].paint(g, tick);
            }
        }
    }

    public static void disposeItems(BaseWidget[] items) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                items[i].release();
            }
        }
    }
}
