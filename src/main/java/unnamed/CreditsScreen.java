/*
 * Shows a scrolling text page on a 320x240 screen: either the credits strings or a fixed about
 * text, chosen by the static aboutMode when init runs. init wraps each block into a line list.
 * paint advances the scroll while the up or down key is held, then draws the lines under the title
 * inside a clip. Pointer drags move the same scrollY, and both paths clamp it to the range from
 * viewHeight minus contentHeight up to 0.
 */
package unnamed;

import com.telrilin.dragracing.DragRacing4x4;
import com.telrilin.dragracing.GameCanvas;
import com.telrilin.dragracing.UiTiles;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class CreditsScreen implements Screen {
    private TextLabel titleBar;
    private Vector lines;
    private int contentHeight;
    private int viewHeight;
    private int scrollY;
    private int viewTop;
    private int scrollDir;
    private int lastTouchY = -1;
    /**
     * Read only in init, so a change takes effect the next time the screen is initialized.
     */
    public static int aboutMode = 0;			// 0=credits, 1=about
    private boolean scrollable = true;
    
    // wraps every text block to width 300 and collects the lines, a null line after each block
    public final void init() {
        this.lines = new Vector();
        // The leading null gives a blank line above the first block.
        this.lines.addElement(null);
        Vector wrapped;
        int i;
        String text;
    	if (aboutMode == 0) {
	        this.titleBar = new TextLabel(-1, GameApp.strings.getString((short)591).toUpperCase(), 0, 0, 320);
	        short[] resIds = { 592, 593, 594, 595, 596, 597 };
	        for (short j = 0; j < resIds.length; ++j) {
	        	text = GameApp.strings.getString(resIds[j]);
	            wrapped = TextRenderer.wrap(text, 300);
	            for (i = 0; i < wrapped.size(); ++i) {
	                this.lines.addElement(wrapped.elementAt(i));
	            }
	            this.lines.addElement(null);
	        }
    	} else {
    		titleBar = new TextLabel(-1, GameApp.strings.getString((short)167).toUpperCase(), 0, 0, 320);    		
    		String[] about =
    		{
    			"Acme Studio. Drag Racing v." + DragRacing4x4.getVersion(),
    			"You can contact us for support:",
    			"Website: www.studio.example",
    			"Forum: forum.studio.example",
    			"Email: support@studio.example",
    		};
    		for (int j = 0; j < about.length; j++) {
    			wrapped = TextRenderer.wrap(about[j], 300);
	            for (i = 0; i < wrapped.size(); ++i) {
	                this.lines.addElement(wrapped.elementAt(i));
	            }
	            this.lines.addElement(null);
    		}
    	}
        this.titleBar.setColor(-256);
        this.viewTop = this.titleBar.height;
        this.viewHeight = 240 - this.viewTop;
        this.scrollY = 0;
        // Each line, blank separators included, takes 13 pixels.
        this.contentHeight = this.lines.size() * 13;
        scrollable = true;
        // Content shorter than the view is centered and stays fixed; for example, with viewHeight
        // 200 and 10 lines (130 pixels), scrollY becomes 35.
        if (contentHeight < viewHeight) {
	        scrollY = (viewHeight - contentHeight) / 2;
        	scrollable = false;
        }
    }
    
    public final void release() {
        this.titleBar.release();
        // After release, init must run again before paint, which reads lines.
        this.lines = null;
    }

    public final void paint(Graphics graphics, long timeDelta) {
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, 320, 240);
        titleBar.paint(graphics, timeDelta);
        UiTiles.pushClip(graphics);
        graphics.setClip(0, viewTop, 320, viewHeight);
        if (scrollable) {
	        // Scrolls 8 pixels per second of timeDelta, and at least 1 pixel per frame: a 50 ms
	        // frame gives 0.4, which truncates to 0 and is raised to 1.
	        int scrollSpeed = (int)(timeDelta / 1000.0F * 8.0F);
	        if (scrollSpeed == 0) {
	        	scrollSpeed = 1;
	        }
	        // UP lowers scrollY, moving the text up; the lower bound keeps the last line at the
	        // bottom of the view.
	        if (scrollDir == Canvas.UP) {
	        	scrollY -= scrollSpeed;
	        	if (scrollY < viewHeight - contentHeight) {
	        		scrollY = viewHeight - contentHeight;
	        	}
	        } else if (scrollDir == Canvas.DOWN) {
	        	scrollY += scrollSpeed;
	        	if (scrollY > 0) {
	        		scrollY = 0;
	        	}
	        }
        }
        TextRenderer.setColor(-1);
        int gfxY = viewTop + scrollY;
        // Every line is drawn even when off view, and the clip set above hides what falls outside;
        // anchor 0x11 (HCENTER | TOP) centers each line on x 160.
        for (int lineIdx = 0; lineIdx < lines.size(); ++lineIdx) {
            TextRenderer.drawText(graphics, (String)lines.elementAt(lineIdx), 160, gfxY, 0x11);
            gfxY += 13;
        }
        UiTiles.popClip(graphics);
    }
    
    public final boolean isPopup() {
        return false;
    }

    public final void onPointerDragged(int x, int y) {
    	if (scrollable) {
	        if (y > viewTop) {
	            // -1 means no drag is under way, so the first event of a drag only records its y.
	            if (lastTouchY != -1) {
	                int scrollDiff;
	                scrollDiff = y - lastTouchY;
	                this.scrollY = scrollY + scrollDiff;
	                if (scrollY > 0) {
	                    scrollY = 0;
	                }
	                if (scrollY < viewHeight - contentHeight) {
	                	scrollY = viewHeight - contentHeight;
	                }
	            }
	            lastTouchY = y;
	        }
    	}
    }

    public final void onPointerReleased(int x, int y) {
        lastTouchY = -1;
    }

    public final void onKeyPressed(int keyCode) {
    	scrollDir = 0;
    	// Any pressed key first stops scrolling; keys -7 and -8 leave through changeScreen(null),
    	// while UP and DOWN scroll continuously until the key is released.
    	if (keyCode == -8 || keyCode == -7) {
    		GameCanvas.changeScreen(null);
    	} else if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
    		scrollDir = keyCode;
    	}
    }

    public final void onKeyReleased(int keyCode) {
    	scrollDir = 0;
    }
}
