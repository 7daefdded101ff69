package unnamed;

/**
 * Icons are created once at class load. Only repairKitSign and cashSign are kept, and the constructor
 * ignores its name.
 */
public final class HudIcon {
    public static final HudIcon repairKitSign;
    public static final HudIcon cashSign;

    private HudIcon(final String name) {
    }

    public static short chargeTextId(final int count) {
        // Counts 1 to 4 map to the listed text ids and any other count gets 330.
        return (short)ArrayUtils.lookupIntOrDefault(count, 330, new int[]{1, 2, 3, 4}, new int[]{328, 329, 329, 329});
    }

    public static short cashTextId(final int count) {
        return (short)ArrayUtils.lookupIntOrDefault(count, 259, new int[]{1, 2, 3, 4}, new int[]{257, 258, 258, 258});
    }

    static {
        new HudIcon("ui-controls>cashSign");
        new HudIcon("ui-controls>nos");
        repairKitSign = new HudIcon("ui-controls>repairKitSign");
        cashSign = new HudIcon("ui-controls>cashSign");
        new HudIcon("ui-controls>cashSign");
        new HudIcon("ui-controls>ticketIcon");
        new HudIcon(null);
        new HudIcon(null);
    }
}
