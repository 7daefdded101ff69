/*
 * Root component group that holds the app-wide services in static fields, so any class can reach
 * them through GameApp. The constructor creates the scheduler, the service registry and the task
 * queue. The registry and the queue become child components, which super.update() steps every
 * frame.
 */
package unnamed;

public class GameApp extends ComponentGroup {
    public static ServiceRegistry registry;
    private static TaskScreen taskQueue;
    private Runnable exitAction;
    private static TaskScheduler timer;
    public static SettingsStore settings;
    public static LocalizedStrings strings;
    public static ServiceIdMap screenTexts;
    public static ConnectionChecker connection;

    public GameApp(Runnable exitAction) {
        this.exitAction = exitAction;
        timer = new TaskScheduler();
        // The static registry and taskQueue are assigned inside the array expression, so they are
        // set before addComponents sees them. A second GameApp would replace these statics.
        this.addComponents(new BaseApi[]{
                registry = new ServiceRegistry(),
                taskQueue = new TaskScreen()
        });
    }

    /**
     * Delegates to the scheduler created in the constructor, so calling this before any GameApp
     * exists fails on a null timer.
     */
    public static void scheduleDelayed(Runnable task, long delayMs) {
        timer.schedule(task, delayMs);
    }

    public static void runInThread(Runnable task) {
        // Starts a new thread for each call. runOnQueue instead hands the task to the TaskScreen
        // component.
        new Thread(task).start();
    }

    public static void runOnQueue(Runnable task) {
        taskQueue.post(task);
    }

    /**
     * Each update runs exitAction whenever it is set, then onPreUpdate, then the components, then
     * drains pending waiters.
     */
    public final void update() {
        if (this.exitAction != null) {
            this.exitAction.run();
        }

        this.onPreUpdate();
        super.update();
        this.drainWaiters();
    }

    /**
     * Overridable step. It runs after the components have updated in the same frame.
     */
    protected void drainWaiters() {
        registry.drainWaiters();
    }

    /**
     * Empty hook for subclasses, called before the components update.
     */
    protected void onPreUpdate() {
    }
}
