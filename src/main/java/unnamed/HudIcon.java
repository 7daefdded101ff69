package unnamed;

/**
 * Icons are created once at class load. Only tireSign and cashSign are kept, and the constructor
 * ignores its name.
 */
public final class HudIcon {
    public static final HudIcon tireSign;
    public static final HudIcon cashSign;

    private HudIcon(final String s) {
    }

    public static short repairKitFrame(final int n) {
        // Keys 1 to 4 map to the listed frames and any other key gets 330.
        return (short)ArrayUtils.lookupIntOrDefault(n, 330, new int[]{1, 2, 3, 4}, new int[]{328, 329, 329, 329});
    }

    public static short cashFrame(final int n) {
        return (short)ArrayUtils.lookupIntOrDefault(n, 259, new int[]{1, 2, 3, 4}, new int[]{257, 258, 258, 258});
    }

    static {
        new HudIcon("ui-controls>cashSign");
        new HudIcon("ui-controls>nos");
        tireSign = new HudIcon("ui-controls>repairKitSign");
        cashSign = new HudIcon("ui-controls>cashSign");
        new HudIcon("ui-controls>cashSign");
        new HudIcon("ui-controls>ticketIcon");
        new HudIcon(null);
        new HudIcon(null);
    }
}
