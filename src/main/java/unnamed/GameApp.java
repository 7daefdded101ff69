package unnamed;

/**
 * The static fields act as globals set by the constructor; a new GameApp replaces them.
 */
public class GameApp extends ComponentGroup {
    public static ServiceRegistry mainScreen;
    private static TaskScreen soundManager;
    private Runnable exitAction;
    private static TaskScheduler timer;
    public static SettingsStore settings;
    public static LocalizedStrings audio;
    public static ServiceIdMap dataStore;
    public static ConnectionChecker resources;

    public GameApp(Runnable exitAction) {
        this.exitAction = exitAction;
        timer = new TaskScheduler();
        this.addComponents(new BaseApi[]{
                mainScreen = new ServiceRegistry(),
                soundManager = new TaskScreen()
        });
    }

    public static void scheduleDelayed(Runnable task, long delayMs) {
        timer.schedule(task, delayMs);
    }

    /**
     * Starts a fresh thread on every call.
     */
    public static void runInThread(Runnable task) {
        new Thread(task).start();
    }

    public static void runOnQueue(Runnable task) {
        soundManager.post(task);
    }

    /**
     * Each update runs exitAction whenever it is set, then onPreInit, then the components, then
     * drains pending waiters.
     */
    public final void update() {
        if (this.exitAction != null) {
            this.exitAction.run();
        }

        this.onPreInit();
        super.update();
        this.initGame();
    }

    protected void initGame() {
        mainScreen.drainWaiters();
    }

    protected void onPreInit() {
    }
}
