package unnamed;

import java.util.Hashtable;

/**
 * The records of one truck, AchievementKind to Integer, as the statistics screen groups them.
 */
public final class TruckRecord {
    public Driver truck;
    public final Hashtable attributes = new Hashtable();
}
