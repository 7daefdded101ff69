/*
 * Splash screen that draws a logo image and adds up the frame time passed to paint. Once the total
 * passes 2000 ms, it resets text rendering, loads the UI tiles and schedules game state 4. The
 * image is loaded in init and released in release, so init must come before the first paint.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LogoScreen implements Screen {
    private Image logoImage;
    private long elapsedTime;

    public final void init() {
        this.logoImage = GameCanvas.loadImage("/logo.png");
    }

    public final void release() {
        GameCanvas.releaseImage(this.logoImage);
        this.logoImage = null;
        System.gc();
    }

    public final void paint(Graphics g, long elapsed) {
        // In MIDP Graphics, anchor 3 is HCENTER plus VCENTER, so (160, 120) is the centre of the
        // logo.
        g.drawImage(this.logoImage, 160, 120, 3);
        this.elapsedTime += elapsed;
        if (this.elapsedTime > 2000L) {
            TextRenderer.reset();
            UiTiles.loadUi();
            GameCanvas.scheduleState(4);
            // Setting elapsedTime to Long.MIN_VALUE keeps the total far below 2000 on later
            // frames, so the transition fires only once.
            this.elapsedTime = Long.MIN_VALUE;
        }

    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerReleased(int x, int y) {
    }

    public final void onKeyReleased(int keyCode) {
    }

    public final void onKeyPressed(int keyCode) {
    }

    public final boolean isPopup() {
        return false;
    }
}
