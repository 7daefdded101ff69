/*
 * Methods a screen provides: setup and teardown, a per-frame paint with elapsed time, pointer and
 * key input, and whether it is a popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    void init();
    void release();
    void paint(Graphics graphics, long timeDelta);
    void onPointerDragged(int x, int y);
    void onPointerReleased(int x, int y);
    void onKeyPressed(int keyCode);
    void onKeyReleased(int keyCode);
    boolean isPopup();
}
