/*
 * Carries one queued input from the canvas callbacks to the game loop: an action code plus either
 * a key code or pointer coordinates.
 */
package com.telrilin.dragracing;

final class InputEvent {
    public int action = 0;
    public int key;
    public int x;
    public int y;

    public InputEvent(GameCanvas canvas, int action, int x, int y) {
        this.x = x;
        this.y = y;
        this.action = action;
    }

    public InputEvent(GameCanvas canvas, int action, int key) {
        this.action = action;
        this.key = key;
    }
}
