package unnamed;

/**
 * hide and refresh switch the player slot's car. setVisible switches the slot, which the car's
 * enabled state stands for.
 */
final class SettingsToggle extends EmptyListener {

    private final RaceScreen2 game;

    SettingsToggle(RaceScreen2 game) {
        this.game = game;
    }

    public final void hide() {
        game.playerSlot.car.setEnabled(false);
    }

    public final void setVisible(boolean visible) {
        game.playerSlot.car.setEnabled(visible);
    }

    public final void refresh() {
        game.playerSlot.car.setEnabled(true);
    }

}
