/*
 * Supplies the app's version code as its id; the owner argument is unused.
 */
package unnamed;

import com.telrilin.dragracing.DragRacing4x4;

final class VersionProvider implements HasId {
	VersionProvider(AchievementStore owner) {

	}

	public final int getId() {
		return DragRacing4x4.getVersionCode();
	}
}
