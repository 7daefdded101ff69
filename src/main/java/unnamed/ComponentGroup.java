/*
 * Keeps BaseApi components in an array and forwards both update forms to each one in array order.
 * addComponents must run before any update, since both loops read the array; later calls merge the
 * new ones in through ArrayUtils.unionArrays.
 */
package unnamed;

public class ComponentGroup {

    private BaseApi[] components;

    protected final void addComponents(final BaseApi[] added) {
        if (this.components == null) {
            this.components = added;
            return;
        }
        this.components = (BaseApi[]) ArrayUtils.unionArrays(this.components, added);
    }

    public void update() {
        for (int i = 0; i < this.components.length; ++i) {
            this.components[i].update();
        }
    }

    public final void update(final float deltaTime) {
        for (int i = 0; i < this.components.length; ++i) {
            this.components[i].update(deltaTime);
        }
    }
}
