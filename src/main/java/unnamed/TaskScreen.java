package unnamed;

import java.util.Vector;

/**
 * A TaskScreen works with two queues: immediate, and delayed.
 * <p/>
 * Immediate tasks are run the next loop.
 */
public final class TaskScreen extends BaseApi {
	private final Vector pending = new Vector();

	// remaining delay in milliseconds, and the task, per slot
	private int[] delays;
	private Runnable[] delayed;

	public TaskScreen() {
		delays = new int[ 4 ];
		delayed = new Runnable[ 4 ];
	}

	/**
	 * Uses the same lock as the take in update, so posts from other threads cannot race it.
	 */
	public final synchronized void post( Runnable task ) {
		pending.addElement( task );
	}

	protected final void update( float delta ) {
		// At most one pending task runs per update.
		if (!pending.isEmpty()) {
			// read and remove the task at one blow
			Runnable current;
			synchronized (this) {
				current = ( (Runnable) pending.elementAt( 0 ) );
				pending.removeElementAt( 0 );
			}

			try {
				current.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// delta is in seconds and the elapsedMs in whole milliseconds, so 0.0167 counts as 16.
		if (!ArrayUtils.isAllNull( delayed )) {
			// update all tasks with their delays
			int elapsedMs = (int) ( delta * 1000 );
			int count = delays.length;

			for (int i = 0; i < count; i++) {
				if (delayed[ i ] != null) {
					delays[ i ] -= elapsedMs;
					if (delays[ i ] <= 0) {
						// time is up: delete the task and run the delayed stuff
						Runnable r = delayed[ i ];
						// Cleared before running, so a task that throws is not run again.
						delayed[ i ] = null;
						try {
							r.run();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}
}
