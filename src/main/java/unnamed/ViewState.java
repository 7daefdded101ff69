package unnamed;

/**
 * Plain holder with public fields; elementType and size both start at zero.
 */
public final class ViewState {
    public byte elementType = 0;
    public int size = 0;

    public ViewState() {
    }
}
