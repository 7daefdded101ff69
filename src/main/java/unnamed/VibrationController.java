package unnamed;

import com.telrilin.dragracing.DragRacing4x4;

/**
 * Race vibration: a short pulse at the green light (state 5) and at the finish line (state 2), a
 * longer one when the player's truck breaks down. Only with vibration switched on in the settings.
 */
final class VibrationController {
    private static int lastState = -1;
    private static boolean lastBroken;

    /**
     * Called every frame with the race screen's state; it reacts to changes only.
     */
    static void vibrateForEvent(int state, Driver car) {
        boolean broken = car.isBroken();
        int duration = 0;
        if (state != lastState && (state == 5 || state == 2)) {
            duration = 200;
        }
        if (broken && !lastBroken) {
            duration = 500;
        }
        lastState = state;
        lastBroken = broken;
        if (duration > 0 && GameApp.settings.isVibration()) {
            DragRacing4x4.vibrate(duration);
        }
    }
}
