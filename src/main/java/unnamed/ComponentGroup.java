package unnamed;

public class ComponentGroup {

    private BaseApi[] components;

    /**
     * The first call keeps the given array itself. Later calls replace it with the union.
     */
    protected final void addComponents(final BaseApi[] array) {
        if (this.components == null) {
            this.components = array;
            return;
        }
        this.components = (BaseApi[]) ArrayUtils.unionArrays(this.components, array);
    }

    /**
     * Throws NullPointerException if addComponents has never been called.
     */
    public void update() {
        for (int i = 0; i < this.components.length; ++i) {
            this.components[i].update();
        }
    }

    public final void update(final float n) {
        for (int i = 0; i < this.components.length; ++i) {
            this.components[i].update(n);
        }
    }
}
