package unnamed;

/**
 * All eight fields share the single GridPoint.ORIGIN instance until reassigned.
 */
public final class GearRatios {
    private static GridPoint defaultRatio = GridPoint.ORIGIN;
    public GridPoint ratio1 = defaultRatio;
    public GridPoint ratio2 = defaultRatio;
    public GridPoint ratio3 = defaultRatio;
    public GridPoint ratio4 = defaultRatio;
    public GridPoint ratio5 = defaultRatio;
    public GridPoint ratio6 = defaultRatio;
    public GridPoint ratio7 = defaultRatio;
    public GridPoint ratio8 = defaultRatio;
}
