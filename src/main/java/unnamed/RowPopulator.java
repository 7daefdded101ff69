/*
 * Callback that turns a ranking list into rows of four text labels laid out under the owner
 * table's header cells, then hands them to the table as pending rows and hides its banner. A null
 * or empty list shows a message instead and still passes an empty row vector.
 */
package unnamed;

import java.util.Vector;

final class RowPopulator implements NameCallback {
	private final int column;
	private final TrackSelectScreen table;

	RowPopulator(TrackSelectScreen owner, int col) {
		this.table = owner;
		this.column = col;
	}

	public final void onResult(final Object list) {
		Vector rows = new Vector();
		if (list == null || ((Vector) list).isEmpty()) {
			com.telrilin.dragracing.GameCanvas.showMessage(
					GameApp.strings.getString((short) 433), 2000);
		} else {
			final Vector elements = (Vector) list;
			TournamentManager.getStageName(this.column);

			// Rows start just below header cell 0, and each row moves down by that cell's height.
			int y = (TrackSelectScreen.getHeaderCells(this.table)[0].y + TrackSelectScreen
					.getHeaderCells(this.table)[0].height);

			// Show the first six rows; a highlighted row among them allows one more
			int limit = 6;
			for (int i = 0; i < elements.size(); i++) {
				final RankEntry rowInfo = (RankEntry) elements.elementAt(i);
				// Trace: a highlighted row at index 2 raises the limit to 7, so indices 0 to 6
				// show; a highlighted row at index 9 leaves the limit at 6, so indices 0 to 5 and
				// 9 show.
				if (i < limit || rowInfo.highlighted) {
					if (i <= limit && rowInfo.highlighted) {
						limit = 7;
					}
					// A negative position is drawn as a dash.
					final TextLabel rank = new TextLabel(-1,
							(rowInfo.position >= 0) ? Integer
									.toString(rowInfo.position) : "-",
							TrackSelectScreen.getHeaderCells(this.table)[0].x,
							y ,
							TrackSelectScreen.getHeaderCells(this.table)[0].width);

					final TextLabel name = new TextLabel(-1, rowInfo.name,
							TrackSelectScreen.getHeaderCells(this.table)[1].x,
							y ,
							TrackSelectScreen.getHeaderCells(this.table)[1].width);
					final TextLabel time = new TextLabel(-1, rowInfo.value,
							TrackSelectScreen.getHeaderCells(this.table)[2].x,
							y ,
							TrackSelectScreen.getHeaderCells(this.table)[2].width);
					final TextLabel detail = new TextLabel(-1,
							rowInfo.detail,
							TrackSelectScreen.getHeaderCells(this.table)[3].x,
							y ,
							TrackSelectScreen.getHeaderCells(this.table)[3].width);

					if (rowInfo.highlighted) {
						rank.setColor(0xFFFFFF00);
						name.setColor(0xFFFFFF00);
						time.setColor(0xFFFFFF00);
						detail.setColor(0xFFFFFF00);
					}
					// Four labels per row, in column order: rank, name, value, detail.
					rows.addElement(rank);
					rows.addElement(name);
					rows.addElement(time);
					rows.addElement(detail);

					y += TrackSelectScreen.getHeaderCells(this.table)[0].height;
				}
			}
		}

		// Runs on both branches, so the banner is hidden even when no rows came back.
		TrackSelectScreen.setPendingRows(this.table, rows);
		TrackSelectScreen.getBanner(this.table).visible = false;
	}
}
