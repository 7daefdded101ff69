/*
 * Plain mutable holder with no behaviour; RecordManager numbers position from 1 and sets
 * highlighted on rows carrying the player's name.
 */
package unnamed;

/**
 * One row of a ratings table: the columns of the server's row, its place in the table and whether
 * it is the player's own row.
 */
public final class RankEntry {
    public String name;
    public String value;
    public String detail;
    public String score;
    public int position;
    public boolean highlighted;
}
