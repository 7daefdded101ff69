package unnamed;

/**
 * Turns the game's metric figures into the units the player chose (settings: metric units).
 */
public final class UnitConverter {

    public static int kmToMiles(final int kmh) {
        return GameApp.settings.isMetrics() ? kmh : kmh * 621 / 1000;
    }

    public static float kmToMilesFloat(final float kmh) {
        return GameApp.settings.isMetrics() ? kmh : kmh * 0.621371F;
    }

    /**
     * A speed in km/h as shown to the player.
     */
    public static float displaySpeed(final float kmh) {
        return kmToMilesFloat(kmh);
    }

    public static int kgToPounds(final int kg) {
        return GameApp.settings.isMetrics() ? kg : kg * 2205 / 1000;
    }

    public static String getSpeedUnit() {
        return GameApp.strings.getString(GameApp.settings.isMetrics() ? (short) 185 : (short) 226);
    }

    public static String getWeightUnit() {
        return GameApp.settings.isMetrics() ? " kg" : " lb";
    }
}
