/*
 * Holds a mutable row and column pair; ORIGIN is one shared instance at zero, zero.
 */
package unnamed;

public final class GridPoint
{
    public static final GridPoint ORIGIN = new GridPoint(0, 0);
    public int row;
    public int col;

    public GridPoint()
    {
    }

    public GridPoint(final int row, final int col)
    {
        this.row = row;
        this.col = col;
    }
}
