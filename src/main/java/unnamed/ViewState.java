package unnamed;

/**
 * Plain holder with public fields; mode and count both start at zero.
 */
public final class ViewState {
    public byte mode = 0;
    public int count = 0;

    public ViewState() {
    }
}
