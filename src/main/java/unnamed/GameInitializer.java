/*
 * Holds the start-up sequence of the whole game and its per-frame entry point. start moves from
 * the globals through the registry to starting the services and the first data load, and
 * update(long) hands each frame to the inherited hooks. A new service joins the game by being
 * added to the services array.
 */
package unnamed;

/**
 * The game's GameApp. GameCanvas builds it in state 2, while the splash shows: start() sets the
 * globals, registers every service the screens look up, starts them and loads the truck data.
 * After that GameCanvas drives update(long) once a frame.
 */
public final class GameInitializer extends GameApp {

    public GameInitializer(Runnable exitAction) {
        super(exitAction);
    }

    /**
     * All services are registered before any is started, so each one can attach to the others in
     * its onStart. Services update in this order too.
     */
    public final void start() {
        settings = new SettingsStore();
        strings = new LocalizedStrings();
        connection = new ConnectionChecker();
        screenTexts = new ServiceIdMap();
        // Hints on the race loading screen and notes in the dealership (texts 700-704).
        screenTexts.put(GameState.class, new short[]{700, 701, 702});
        screenTexts.put(jo.class, new short[]{703, 704});

        // Kept in a local because it is started with the rest and then asked to load its data
        // last.
        hb trucks = new hb();
        // InsuranceFeature and BoosterEvents look up lo as they are built
        lo account = new lo();
        // Registered ahead of the array and skipped in the loop below, so it is registered exactly
        // once.
        registry.register(account);
        BaseApi[] services = {
                trucks,
                new TruckStorage(),
                account,
                new hd(),
                new dy(),
                new dh(),
                new InsuranceFeature(),
                new TutorialState(),
                new UpgradeEvents(),
                new BoosterEvents(),
                new ItemListScreen(),
                new NetworkApi(),
                new lq(),
                new AchievementStore(),
                new AchievementController(),
                new ShopTruckList(),
                new TournamentManager(),
                new RaceRewardCalculator(),
                new AppClock(),
                new RecordManager(),
                new BattleEvents(),
                new WinHistory(),
                new DailyRaceCounter(),
                new UpgradeInstaller(),
                new RaceTimer(),
                new CareerProgress()
        };
        for (int i = 0; i < services.length; ++i) {
            if (services[i] != account) {
                registry.register(services[i]);
            }
        }
        // RegionTable joins the registry after the loop and is not in the array, so this start
        // never starts it.
        registry.register(new RegionTable());
        for (int i = 0; i < services.length; ++i) {
            services[i].start();
        }
        // The other services load their part when the truck data is in.
        trucks.loadTrucks();
        ((TutorialState) registry.get(TutorialState.class)).checkTriggers();
    }

    /**
     * One frame: the services' tick, then their timed update with the delta in seconds.
     */
    public final void update(long deltaMs) {
        // E.g. a 40 ms frame passes 0.04 to the timed hook.
        update();
        update(deltaMs / 1000F);
    }
}
