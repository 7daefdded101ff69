/*
 * Implements Screen2 with hide, show, setVisible and refresh all returning at once without doing
 * anything.
 */
package unnamed;

public class EmptyListener implements Screen2 {

    public void hide() {
    }

    public void show() {
    }

    public void setVisible(final boolean visible) {
    }

    public void refresh() {
    }
}
