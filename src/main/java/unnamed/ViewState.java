package unnamed;

/**
 * A list's header as the protocol reads it; elementType and size both start at zero.
 */
public final class ViewState {
    public byte elementType = 0;
    public int size = 0;

    public ViewState() {
    }
}
