package unnamed;

/**
 * Runs a task once on a thread of its own after a delay. (A shared Timer would not do: under
 * the emulator a task that schedules the next one from inside its run is never run.)
 */
public final class TaskScheduler {

    public final void schedule(final Runnable task, final long delayMs) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    return;
                }
                task.run();
            }
        }.start();
    }
}
