package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once on its own timer thread after a delay.
 */
public final class TaskScheduler {
    private final Timer timer = new Timer();

    public final void schedule(final Runnable task, long delayMs) {
        timer.schedule(new TimerTask() {
            public void run() {
                task.run();
            }
        }, delayMs);
    }
}
