package unnamed;

/**
 * STAND-IN for the purchase kit (not the real billing kit): the kit tells the game when its own
 * screen takes over the display and when it hands it back.
 */
public interface UiStateListener {
    void enterUi();

    void exitUi();
}
