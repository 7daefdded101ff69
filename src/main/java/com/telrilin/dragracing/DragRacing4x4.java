/*
 * Runs the game's lifecycle: the host calls startApp, pauseApp and destroyApp, and the MIDlet
 * keeps a single GameCanvas on the display between them. The constructor stores the MIDlet in a
 * static field, so the static helpers for vibration and the version can reach the Display and the
 * application properties. A text-entry dialog takes the canvas's place for a while. Its command
 * puts the canvas back and then reports the text to the caller's EventCallback.
 */
package com.telrilin.dragracing;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.EventCallback;

/**
 * The MIDlet the host starts. It shows the one GameCanvas, passes pause and resume on to it and
 * offers the phone services the screens call: the text-entry dialog, vibration, the browser and
 * the version from the jar's manifest.
 */
public final class DragRacing4x4 extends MIDlet implements CommandListener {
    /**
     * Set by the constructor. While it is null, vibrate does nothing and getVersion returns an
     * empty string.
     */
    public static DragRacing4x4 instance;
    private GameCanvas canvas;
    private TextBox dialog;
    private int dialogId;
    private EventCallback dialogHandler;
    private final Command okCommand = new Command("OK", Command.OK, 1);
    private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);

    public DragRacing4x4() {
        instance = this;
    }

    protected final void startApp() {
        // A second startApp comes after pauseApp: the canvas already runs and only resumes.
        if (canvas == null) {
            // Created on the first start only, so the canvas keeps the game state across pauses.
            canvas = new GameCanvas();
        } else {
            canvas.resumeGame();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected final void pauseApp() {
        if (canvas != null) {
            canvas.pauseGame();
        }
    }

    protected final void destroyApp(boolean unconditional) {
    }

    /**
     * Shows a text box over the game. The entered text goes back to the handler with the id, and
     * accepted is false when the player cancels.
     */
    public final void showDialog(int id, String title, String text, EventCallback handler) {
        dialogId = id;
        dialogHandler = handler;
        // Input is limited to 32 characters of any kind.
        dialog = new TextBox(title, text, 32, TextField.ANY);
        dialog.addCommand(okCommand);
        dialog.addCommand(cancelCommand);
        dialog.setCommandListener(this);
        Display.getDisplay(this).setCurrent(dialog);
    }

    public final void commandAction(Command command, Displayable displayable) {
        // The handler and text are taken and the fields cleared before the callback, and the
        // canvas is made current first. A handler that opens another dialog therefore keeps its
        // new handler, and its new screen stays current. Any command other than OK counts as a
        // cancel.
        EventCallback handler = dialogHandler;
        String text = dialog.getString();
        dialogHandler = null;
        dialog = null;
        Display.getDisplay(this).setCurrent(canvas);
        if (handler != null) {
            handler.onEvent(dialogId, text, command == okCommand);
        }
    }

    public static void vibrate(long durationMs) {
        if (instance != null) {
            // The duration is cast to int, since MIDP vibrate takes milliseconds as an int.
            Display.getDisplay(instance).vibrate((int) durationMs);
        }
    }

    public static String getVersion() {
        String version = instance != null ? instance.getAppProperty("MIDlet-Version") : null;
        return version != null ? version : "";
    }

    /**
     * The manifest's version as one number, two digits a part: "1.2.3" gives 10203.
     */
    public static int getVersionCode() {
        String version = getVersion();
        int code = 0;
        int part = 0;
        // At i equal to the length the character is taken as '.', so the last part is added too.
        // "1.2.3" builds 1, then 102, then 10203. Characters other than digits and dots are
        // skipped, and an empty version gives 0.
        for (int i = 0; i <= version.length(); ++i) {
            char c = i < version.length() ? version.charAt(i) : '.';
            if (c == '.') {
                code = code * 100 + part;
                part = 0;
            } else if (c >= '0' && c <= '9') {
                part = part * 10 + (c - '0');
            }
        }
        return code;
    }

    public final void openBrowser(String url) {
        try {
            platformRequest(url);
        } catch (Exception e) {
            // the phone has no browser for it
        }
    }
}
