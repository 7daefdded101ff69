/*
 * Single-method callback, so one dialog routine can return its input to any caller.
 */
package unnamed;

/**
 * Receives what the player entered in DragRacing4x4.showDialog; accepted is false on cancel.
 */
public interface EventCallback {
    void onEvent(int id, String text, boolean accepted);
}
