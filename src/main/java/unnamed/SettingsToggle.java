package unnamed;

/**
 * hide and refresh switch the player slot's driver. setVisible switches the slot itself.
 */
final class SettingsToggle extends EmptyListener {

    private final RaceScreen2 game;

    SettingsToggle(RaceScreen2 game) {
        this.game = game;
    }

    public final void hide() {
        game.playerSlot.driver.setEnabled(false);
    }

    public final void setVisible(boolean visible) {
        game.playerSlot.setEnabled(visible);
    }

    public final void refresh() {
        game.playerSlot.driver.setEnabled(true);
    }

}
