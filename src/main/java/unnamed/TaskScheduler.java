/*
 * Each call creates a fresh Timer, and the task cancels that timer before running, so the timer's
 * thread ends after its single run.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once after a delay, each on a timer of its own: under the emulator a task that one
 * timer's task schedules on that same timer is never run.
 */
public final class TaskScheduler {

    public final void schedule(final Runnable task, long delayMs) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling from inside the task lets the running task finish and stops the timer
                // from running anything more.
                timer.cancel();
                task.run();
            }
        }, delayMs);
    }
}
