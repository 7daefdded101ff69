package unnamed;

/**
 * The tournament: per truck level and distance a stage of ten turns, each raced against a ghost
 * the server hands out, the server judging the result. Stages, previous stages and best times are
 * kept in TournamentApi.save; a track's stars on the map count the distances finished.
 */
public class TournamentManager extends BaseApi {
    static Class appClockClass;
    private static Class selfClass;
    public static final String tournamentRecordSentEvent = (selfClass == null ? (selfClass = loadClass("unnamed.TournamentManager")) : selfClass).getName() + "EVENT_TOURNAMENT_RECORD_SENT";
    private PropertyStore store;

    protected void onStart() {
        super.onStart();
        store = new PropertyStore("TournamentApi.save");
    }

    /**
     * Downloads the ghost for the truck's level and the distance; the callback gets the race, or
     * null when offline or refused.
     */
    public final void startTournament(final Driver truck, final int distance, final NameCallback callback) {
        if (!GameApp.connection.isAvailable()) {
            callback.onResult(null);
            return;
        }
        GameApp.runInThread(new Runnable() {
            public void run() {
                Response ghost = null;
                try {
                    NetworkApi api = network();
                    ghost = NetworkApi.wrapResult(api, BattleService.fetchBattle(NetworkApi.getPassword(api), 0, truck.getMaxLevel() - 1, distance));
                } catch (ApiException e) {
                    e.printStackTrace();
                }
                callback.onResult(ghost);
            }
        });
    }

    /**
     * An aborted turn leaves the stage as it was; only the previous stage shown on the result
     * screen follows it.
     */
    public final void abortTurn(Driver truck, int distance) {
        String key = buildLevelKey(truck.getMaxLevel(), distance);
        store.putInt(buildPreviousKeyFor(this, key), store.getInt(key, 0));
    }

    /**
     * Sends the finished turn with its race; the server's stage comes back through
     * TournamentRecordSubmitter. Offline only the local best time is kept.
     */
    public final void sendTournamentRecord(Driver truck, int distance, boolean won) {
        NameCallback submitter = new TournamentRecordSubmitter(this, distance, truck, won);
        if (!GameApp.connection.isAvailable()) {
            submitter.onResult(null);
            return;
        }
        Response response = new Response();
        response.write(truck);
        response.write(((dh) GameApp.registry.get(dh.class)).getEventLog());
        network().sendTournamentResult(truck.getMaxLevel() - 1, distance, truck.getTicks(), response.toBytes(), submitter);
    }

    /**
     * 0 while the player has no truck of the level (the track cannot be picked), else 1 plus the
     * distances whose ten turns are done, at most 3.
     */
    public final int getTournamentStars(int level) {
        if (lo.getTrucksOfLevel(level, false).isEmpty()) {
            return 0;
        }
        int stars = 1;
        for (int i = 0; i < RaceRewardCalculator.distances.length; i++) {
            if (getStage(level, RaceRewardCalculator.distances[i]) >= 10) {
                stars++;
            }
        }
        return Math.min(stars, 3);
    }

    /**
     * The stage (turns won) at the level and distance.
     */
    public final int getStage(int level, int distance) {
        return store.getInt(buildLevelKey(level, distance), 0);
    }

    /**
     * The stage before the last result.
     */
    public final int getPreviousStage(int level, int distance) {
        return store.getInt(buildPreviousKeyFor(this, buildLevelKey(level, distance)), 0);
    }

    /**
     * The name of the track raced at truck level index + 1: its region's code.
     */
    public static String getStageName(int index) {
        ByteUtil[] regions = ((RegionTable) GameApp.registry.get(RegionTable.class)).regions;
        for (int i = 0; i < regions.length; i++) {
            if (regions[i].order == index + 1) {
                return regions[i].label;
            }
        }
        return "";
    }

    private static String buildLevelKey(int level, int distance) {
        return "T" + level + "_" + distance;
    }

    private static NetworkApi network() {
        return (NetworkApi) GameApp.registry.get(NetworkApi.class);
    }

    final void dispatchEvent(String event, Object data) {
        fireEvent(event, data);
    }

    static void saveLocalRecordFor(TournamentManager manager, int distance, Driver truck) {
        updateBestTimes(manager, truck, 0, buildLevelKey(truck.getMaxLevel(), distance));
    }

    static String buildLevelKeyFor(TournamentManager manager, int level, int distance) {
        return buildLevelKey(level, distance);
    }

    static int getStageFor(TournamentManager manager, String key) {
        return manager.store.getInt(key, 0);
    }

    static void storeValueFor(TournamentManager manager, String key, int value) {
        manager.store.putInt(key, value);
    }

    static String buildPreviousKeyFor(TournamentManager manager, String key) {
        return key + "P";
    }

    /**
     * Keeps the day of the last result by the game's clock.
     */
    static void storeDayFor(TournamentManager manager, long time) {
        manager.store.putInt("day", (int) (time / 86400000L));
    }

    /**
     * Keeps the truck's time when it beats the stored best, then saves the store.
     */
    static void updateBestTimes(TournamentManager manager, Driver truck, int stage, String key) {
        int time = truck.getTicks();
        int best = manager.store.getInt(key + "B", 0);
        if (time > 0 && (best == 0 || time < best)) {
            manager.store.putInt(key + "B", time);
        }
        manager.store.save();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
