/*
 * Wraps each of eight RegionTable descriptors in a fixed CareerLocation. The constructor is
 * private, so these eight are the only instances and they can be compared by identity. fromId and
 * idOf translate between a location and its descriptor's kind.
 */
package unnamed;

/**
 * The eight career locations, in the order they are played. Each stands on one of RegionTable's
 * map points; its id is the point's kind (the stage id in the career data, and the truck level
 * raced there), so ids 5 and 8 name no location.
 */
public final class CareerLocation {
    public static final CareerLocation locationOne = new CareerLocation(RegionTable.usRegion);
    public static final CareerLocation locationTwo = new CareerLocation(RegionTable.jpRegion);
    public static final CareerLocation locationThree = new CareerLocation(RegionTable.brRegion);
    public static final CareerLocation locationFour = new CareerLocation(RegionTable.auRegion);
    public static final CareerLocation locationFive = new CareerLocation(RegionTable.ruRegion);
    public static final CareerLocation locationSix = new CareerLocation(RegionTable.gbRegion);
    public static final CareerLocation locationSeven = new CareerLocation(RegionTable.usRegionB);
    public static final CareerLocation locationEight = new CareerLocation(RegionTable.zaRegion);

    /**
     * fromId searches in this order and returns the first match.
     */
    public static final CareerLocation[] locations = { locationOne, locationTwo, locationThree, locationFour,
            locationFive, locationSix, locationSeven, locationEight };

    /** Map point, level, title ids and subtitle of the location. */
    public final ByteUtil descriptor;

    private CareerLocation(final ByteUtil descriptor) {
        this.descriptor = descriptor;
    }

    public final String getName() {
        return this.descriptor.label;
    }

    /**
     * The location with that id, or null when no location has it.
     */
    public static CareerLocation fromId(final int id) {
        for (int i = 0; i < locations.length; ++i) {
            if (locations[i].descriptor.kind == id) {
                return locations[i];
            }
        }
        return null;
    }

    /**
     * There is no null check: a null location throws NullPointerException.
     */
    public static int idOf(final CareerLocation location) {
        return location.descriptor.kind;
    }

    /**
     * Background of the race loading screen for a location or region id.
     */
    public static String getIconPath(final int id) {
        // Id 3 gives "location_3.png", with no leading slash.
        return new StringBuffer().append("location_").append(id).append(".png").toString();
    }
}
