/*
 * A mutable row and column pair with value equality, so it can serve as a hash key or be updated
 * in place with setPosition and copyFrom.
 */
package unnamed;

public final class GridCell {
	public int row;
	public int column;

	public GridCell() {
		// Both coordinates default to -1.
		this(-1, -1);
	}

	public GridCell(final int row, final int column) {
		this.row = row;
		this.column = column;
	}

	public final void setPosition(final int row, final int column) {
		this.row = row;
		this.column = column;
	}

	public final void copyFrom(final GridCell other) {
		this.row = other.row;
		this.column = other.column;
	}

	@Override
	public final int hashCode() {
		// Mixes both fields with the multiplier 31; for example, row 2 and column 3 give (31 + 2)
		// * 31 + 3 = 1026.
		return (31 + row) * 31 + column;
	}

	@Override
	public final boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// The exact class must match, so two cells are equal only when both row and column are
		// equal.
		if (this.getClass() != o.getClass()) {
			return false;
		}
		final GridCell other;
		if (row == (other = (GridCell) o).row && column == other.column) {
			return true;
		}
		return false;
	}
}
