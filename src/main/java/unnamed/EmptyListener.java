package unnamed;

/**
 * CarListener implementation where every callback does nothing.
 */
public class EmptyListener implements CarListener {

    public void hide() {
    }

    public void show() {
    }

    public void setVisible(final boolean visible) {
    }

    public void refresh() {
    }
}
