/*
 * Holds eight public GridPoint fields that each start as the same GridPoint.ORIGIN instance, read
 * through a static field.
 */
package unnamed;

public final class GearRatios {
    private static GridPoint origin = GridPoint.ORIGIN;
    public GridPoint anchor1 = origin;
    public GridPoint anchor2 = origin;
    public GridPoint anchor3 = origin;
    public GridPoint anchor4 = origin;
    public GridPoint anchor5 = origin;
    public GridPoint anchor6 = origin;
    public GridPoint anchor7 = origin;
    public GridPoint anchor8 = origin;
}
