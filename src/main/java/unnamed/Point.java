/*
 * Immutable pair of integer x and y coordinates.
 */
package unnamed;

public final class Point {

	public final int x;

	public final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
