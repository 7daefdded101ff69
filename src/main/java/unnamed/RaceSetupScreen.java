/*
 * Configures an InfoBubble for one numbered step: setStep picks title, body and button string ids
 * from a fixed table, builds up to two MenuItem buttons that report back to this object, lays the
 * bubble out and centres it horizontally within 320 pixels near the top. Button presses reach the
 * Handler given to setListener through handle, with the pressed MenuItem as source. The girl image
 * loaded for the listed steps is drawn with its bottom-left corner at (0, 240) after the bubble,
 * until clear releases it.
 */
package unnamed;

import com.telrilin.dragracing.GameCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Hint bubble with buttons and the girl image: the tutorial steps and a few popups in its look.
 */
public final class RaceSetupScreen extends InfoBubble implements Handler {

    /**
     * step id.
     */
    public int step;
    /**
     * cached girl image.
     */
    private Image girlImage;
    /**
     * event listener.
     */
    private Handler listener;
    /**
     * left button.
     */
    public MenuItem primaryButton;
    /**
     * right button.
     */
    public MenuItem secondaryButton;

    /**
     * Every listed step shows the girl image. Steps 1, 12 and 13 have no buttons, steps 8, 10 and
     * 11 have two, and the rest have one; step 1 is the only listed step that leaves the icon
     * state alone. A step not in the table, such as 6, leaves every id at -1 and loads no image.
     */
    public void setStep(int page) {
        step = page;
        int titleId = -1, contentId = -1, leftButtonId = -1, rightButtonId = -1;
        boolean isAnimating = false, showGirl = false;

        switch (step) {

            case 0:
                showGirl = true;
                titleId = 408;
                contentId = 135;
                leftButtonId = 261;
                isAnimating = true;
                break;
            case 1:
                showGirl = true;
                titleId = 80;
                contentId = 360;
                break;
            case 2:
                showGirl = true;
                titleId = 408;
                contentId = 102;
                leftButtonId = 261;
                isAnimating = true;
                break;
            case 3:
                showGirl = true;
                titleId = 408;
                contentId = 170;
                leftButtonId = 148;
                isAnimating = true;
                break;
            case 4:
                showGirl = true;
                titleId = 407;
                contentId = 57;
                leftButtonId = 261;
                isAnimating = true;
                break;
            case 5:
                showGirl = true;
                titleId = 319;
                contentId = 197;
                leftButtonId = 261;
                isAnimating = true;
                break;
            case 7:
                showGirl = true;
                titleId = 155;
                contentId = 196;
                leftButtonId = 145;
                isAnimating = true;
                break;
            case 8:
                showGirl = true;
                titleId = 25;
                contentId = 173;
                leftButtonId = 24;
                rightButtonId = 642;
                isAnimating = true;
                break;
            case 9:
                showGirl = true;
                titleId = 388;
                contentId = 447;
                leftButtonId = 261;
                isAnimating = true;
                break;
            case 10:
                showGirl = true;
                titleId = 254;
                contentId = 174;
                leftButtonId = 24;
                rightButtonId = 642;
                isAnimating = true;
                break;
            case 11:
                showGirl = true;
                titleId = 28;
                contentId = 175;
                leftButtonId = 24;
                rightButtonId = 642;
                isAnimating = true;
                break;
            case 12:
                showGirl = true;
                titleId = 387;
                contentId = 432;
                isAnimating = true;
                break;
            case 13:
                showGirl = true;
                titleId = 189;
                contentId = 437;
                isAnimating = true;
                break;
            case 14:
                showGirl = true;
                titleId = 243;
                contentId = 256;
                leftButtonId = 261;
                isAnimating = true;
                break;
            default:
                break;
        }

        // setup size
        width = 300;
        // apply text stuff
        setTitle(GameApp.strings.getString((short) titleId));
        setText(GameApp.strings.getString((short) contentId));

        // buttons.
        if (leftButtonId >= 0) {
            // Both buttons are 60 pixels wide, of type 1, and report to this object; only the left
            // one starts focused. The label is upper-cased before the MenuItem measures it, so the
            // bar is sized for the displayed text.
            primaryButton = new MenuItem(1, GameApp.strings.getString((short) leftButtonId).toUpperCase(), 60, this);
            primaryButton.focus();
            setLeftButton(primaryButton);
        }
        if (rightButtonId >= 0) {
            secondaryButton = new MenuItem(1, GameApp.strings.getString((short) rightButtonId).toUpperCase(), 60, this);
            setRightButton(secondaryButton);
        }
        // layout runs after the buttons are attached and before the position is computed, since
        // menuLeft reads width after layout; with width still 300 it comes out at 10.
        layout();
        if (isAnimating) {
            setIconState(2);
        }
        // center bubble
        int menuLeft = (320 - width) / 2;
        if (showGirl) {
            girlImage = GameCanvas.loadImage("/girl.png");
        }
        setPosition(menuLeft, 5);

    }

    /**
     * apply event listener.
     */
    public void setListener(Handler h) {
        listener = h;
    }

    public void paint(Graphics g, long time) {
        super.paint(g, time);
        if (girlImage != null) {
            g.drawImage(girlImage, 0, 240, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * release girl image.
     */
    public void clear() {
        // The base clear runs first, then the image goes back to GameCanvas; nulling the field
        // stops paint from drawing it.
        super.clear();
        GameCanvas.releaseImage(girlImage);
        girlImage = null;
    }

    /**
     * forwards button events to the listener.
     */
    public void handle(Object source) {
        if (listener != null) {
            listener.handle(source);
        }
    }
}
