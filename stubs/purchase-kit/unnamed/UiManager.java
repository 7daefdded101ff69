package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * STAND-IN for the purchase kit (not the real billing kit). show() puts up a plain front screen
 * with the kit's own small catalogue that the player leaves with any key or tap. Nothing can be
 * bought here: every request is answered unpaid, with exitUi() and no applyReward.
 */
public final class UiManager {
    private static final CarSpec[] CATALOGUE = {
            new CarSpec(1, 1, "4.99", "Premium truck A"),
            new CarSpec(2, 1, "4.99", "Premium truck B"),
            new CarSpec(3, 1, "4.99", "Premium truck C"),
            new CarSpec(4, 100, "0.99", "Fuel S"),
            new CarSpec(5, 300, "1.99", "Fuel M"),
            new CarSpec(6, 1000, "4.99", "Fuel L"),
            new CarSpec(7, 10000, "0.99", "Money S"),
            new CarSpec(8, 30000, "1.99", "Money M"),
            new CarSpec(9, 100000, "4.99", "Money L")
    };

    private UiStateListener stateListener;
    private UiActionListener actionListener;
    private boolean showing;

    public static UiManager create(MIDlet midlet, int colorPreset) {
        return new UiManager();
    }

    public void setStateListener(UiStateListener listener) {
        stateListener = listener;
    }

    public void setActionListener(UiActionListener listener) {
        actionListener = listener;
    }

    public CarSpec[] getItems() {
        return CATALOGUE;
    }

    public void show() {
        showing = true;
        stateListener.enterUi();
    }

    /** Unpaid: the stand-in takes no payment, so the game gets its display back and no reward. */
    public void requestItem(CarSpec item) {
        stateListener.exitUi();
    }

    public void paint(Graphics g) {
        g.setColor(0x202040);
        g.fillRect(0, 0, g.getClipWidth() + g.getClipX(), g.getClipHeight() + g.getClipY());
        g.setColor(0xFFFFFF);
        Font font = Font.getDefaultFont();
        g.setFont(font);
        int y = 8;
        g.drawString("Shop (stand-in, nothing for sale)", 8, y, Graphics.TOP | Graphics.LEFT);
        y += font.getHeight() + 4;
        for (int i = 0; i < CATALOGUE.length; i++) {
            g.drawString(CATALOGUE[i].getCode() + ". " + CATALOGUE[i].getName(), 8, y,
                    Graphics.TOP | Graphics.LEFT);
            y += font.getHeight();
        }
        g.drawString("Press any key", 8, y + 4, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int code) {
        leave();
    }

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
        leave();
    }

    private void leave() {
        if (showing) {
            showing = false;
            stateListener.exitUi();
        }
    }
}
