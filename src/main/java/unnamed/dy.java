/*
 * Holds one race's setup and outcome: target kind, distance, career level and race id, player
 * truck, opponent, server reply and record values. startWithTruck chooses how the race begins from
 * the target: a server request, the tournament manager, a background thread, or local setup
 * followed by running the result task at once. It then reads the records and fires the start
 * event. Shared services come from GameApp.registry, keyed by Class objects looked up by name on
 * first use and cached in static fields. Package-level static helpers let other classes read and
 * set truck, opponent, distance and server data, and applyServerData fills in the opponent once a
 * server reply arrives.
 */
package unnamed;

public class dy extends BaseApi implements CareerListener {

    // Prefix for the event names below.
    private static String className;
    /**
     * Each event name is the class name plus a suffix, so RACE_FINISHED_EVENT is
     * "unnamed.dyEVENT_RACE_FINISHED"; listeners must match these exact strings.
     */
    public static final String RACE_FINISHED_EVENT;
    public static final String RACE_STARTED_EVENT;
    public static final String RACE_RECEIVED_EVENT;
    private static String GREEN_LIGHT_EVENT;
    private static String RACE_ABORTED_EVENT;
    /**
     * Compared by reference against the ShortValues constants, so only those exact objects select
     * a branch.
     */
    private Object target;
    private int distance;
    /**
     * level and raceId choose the career stage and race and must be set through setState before a
     * CAREER start; level also feeds getTitle and getSubtitle.
     */
    private int level;
    private int raceId;
    /**
     * Starts true from the constructor and changes only through setState.
     */
    private boolean autoStart;
    private Driver truck;
    private Driver opponent;
    /**
     * Null until applyServerData runs for the current start; each start clears it.
     */
    private Response serverData;
    /**
     * Counts calls to startWithTruck over this object's life.
     */
    private int startCount;
    /**
     * Both records are refreshed at the end of every start from AchievementStore, for the truck
     * chosen by that start.
     */
    private int recordSpeed;
    private int recordTime;
    /**
     * Built once in the constructor and handed to a background thread by every finish call.
     */
    private final Runnable finishTask;
    /**
     * Each cached Class stays null until its first lookup by name, then is shared by all instances
     * because the fields are static.
     */
    private static Class classDy;
    static Class classDh;
    private static Class classLo;
    private static Class classLq;
    private static Class tournamentManagerClass;
    static Class auxClassRef;
    private static Class classHb;
    private static Class classHd;
    private static Class shopTruckListClass;
    private static Class upgradeEventsClass;
    private static Class achievementStoreClass;
    static Class extraClassRef;
    private static Class networkApiClass;

    /**
     * Maps codes 1600, 800, 200, 400 and 0 to string ids. Any other code keeps id 0, so
     * getStatusText(300) returns string 0.
     */
    public static String getStatusText(final int code) {
        int textId = 0;
        switch (code) {
            case 1600: {
                textId = 12;
                break;
            }
            case 800: {
                textId = 13;
                break;
            }
            case 200: {
                textId = 11;
                break;
            }
            case 400: {
                textId = 14;
                break;
            }
            case 0: {
                textId = 342;
                break;
            }
        }
        return GameApp.strings.getString((short) textId);
    }

    public final void setTarget(final Object target) {
        this.target = target;
    }

    public final Object getTarget() {
        return this.target;
    }

    public final void setDistance(final int distance) {
        this.distance = distance;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final void setState(final int level, final int raceId, final boolean autoStart) {
        this.level = level;
        this.raceId = raceId;
        this.autoStart = autoStart;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getRaceId() {
        return this.raceId;
    }

    public final boolean isAutoStart() {
        return this.autoStart;
    }

    /**
     * The argument is ignored, and the current target and distance are reused.
     */
    public final void start(final Runnable runnable) {
        this.start(this.target, this.distance, null);
    }

    /**
     * The runnable is not forwarded. startWithTruck receives null for both truck and runnable.
     */
    public final void start(final Object target, final int distance, final Runnable runnable) {
        this.startWithTruck(target, distance, null, null);
    }

    public final Response getServerData() {
        return this.serverData;
    }

    /**
     * serverData is cleared first, so getTitle and requestResult fall back until applyServerData
     * runs. Targets BLIND, TIMED, FACE_TO_FACE, TOURNAMENT and QUICK hand the result task to an
     * asynchronous request or thread. The remaining targets run it synchronously at the end of
     * this branch, after truck and opponent are set. Records are looked up and RACE_STARTED is
     * fired only after that choice, using the truck chosen here. A target matching no branch
     * keeps the previous truck and opponent.
     */
    public final void startWithTruck(final Object target, final int distance, final Driver truck, final Runnable runnable) {
        // A new result task is made for each start and is bound to this call's target, not to
        // later changes of the field.
        final Runnable resultTask = new ResultPostTask(this, target);
        new StringBuffer().append("Start Race ").append(++this.startCount).toString();
        this.distance = distance;
        this.target = target;
        this.serverData = null;

        if (target == ShortValues.BLIND) {
            this.truck = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();

            GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq);

            // The level sent is the truck's max level minus one, so max level 5 sends 4. BLIND and
            // TIMED both send basicBattle.
            lq.sendRequest(ValueConstants.basicBattle, this.truck.getMaxLevel() - 1, distance, this.buildCallback(resultTask, runnable));
        } else if (target == ShortValues.TIMED) {
            this.truck = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();

            GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq);

            // TIMED differs from BLIND only in its handler, a RefreshingResponseHandler instead of
            // the ResponseHandler from buildCallback.
            lq.sendRequest(ValueConstants.basicBattle, this.truck.getMaxLevel() - 1, distance, new RefreshingResponseHandler(this, runnable, resultTask));
        } else if (target == ShortValues.FACE_TO_FACE) {
            this.truck = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();

            GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq);

            // FACE_TO_FACE sends eloBattle, and finish later posts its online record.
            lq.sendRequest(ValueConstants.eloBattle, this.truck.getMaxLevel() - 1, distance, this.buildCallback(resultTask, runnable));
        } else if (target == ShortValues.TOURNAMENT) {
            // Only TOURNAMENT and TUNE_TEST targets use the truck argument. The others take the
            // active truck or build one.
            this.truck = truck;

            ((TournamentManager) GameApp.registry.get(dy.tournamentManagerClass == null ? (dy.tournamentManagerClass = lookupClass("unnamed.TournamentManager")) : dy.tournamentManagerClass)).startTournament(this.truck, distance, this.buildCallback(resultTask, runnable));
        } else if (target == ShortValues.QUICK) {
            this.truck = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();
            // QUICK sets no opponent here; the remote call runs on another thread together with
            // the result task.
            GameApp.runInThread(new RemoteCallTask(this, resultTask));
        } else {
            if (target == ShortValues.TUTORIAL) {
                this.truck = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();
                // The tutorial races a fixed built opponent and stores a preset snapshot in dh,
                // the same place where applyServerData puts a server snapshot.
                this.opponent = ((hb) GameApp.registry.get(dy.classHb == null ? (dy.classHb = lookupClass("unnamed.hb")) : dy.classHb)).buildTruckWithSlot(11, 9);

                final Snapshot snapshot;
                (snapshot = new Snapshot()).setLaunchRpm(900);
                snapshot.addItem(new TaskItem(2, 17500));
                snapshot.addItem(new TaskItem(2, 34000));
                ((dh) GameApp.registry.get(dy.classDh == null ? (dy.classDh = lookupClass("unnamed.dh")) : dy.classDh)).setSaved(snapshot);
            } else if (target == ShortValues.CAREER) {
                // The opponent comes from the stage for level and the race for raceId, so setState
                // must have set both first.
                this.opponent = ((hd) GameApp.registry.get(dy.classHd == null ? (dy.classHd = lookupClass("unnamed.hd")) : dy.classHd)).findStage(this.level).findById(this.raceId).createTruck();
                this.truck = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();
            } else if (target == ShortValues.TEST_DRIVE) {
                final int index = ((ShopTruckList) GameApp.registry.get(dy.shopTruckListClass == null ? (dy.shopTruckListClass = lookupClass("unnamed.ShopTruckList")) : dy.shopTruckListClass)).getSelectedTruck().getCarId();
                final Driver truckWithSlot = ((hb) GameApp.registry.get(dy.classHb == null ? (dy.classHb = lookupClass("unnamed.hb")) : dy.classHb)).buildTruckWithSlot(index, 8);

                // Only body type 1 gets upgrade slot 55 applied from the garage before the test
                // drive.
                if (truckWithSlot.getBodyType() == 1) {
                    final UpgradeSlot upgradeSlot = (UpgradeSlot) truckWithSlot.getStats().getUpgradeSlots().elementAt(55);
                    ((UpgradeEvents) GameApp.registry.get(dy.upgradeEventsClass == null ? (dy.upgradeEventsClass = lookupClass("unnamed.UpgradeEvents")) : dy.upgradeEventsClass)).applyFromGarage(upgradeSlot, truckWithSlot);
                }

                this.truck = truckWithSlot;
                // With no opponent, canFinish for this race depends only on the keyK check.
                this.opponent = null;
            } else if (target == ShortValues.TUNE_TEST) {
                this.truck = truck;
                this.opponent = null;
            }
            // Local targets run the result task in the calling thread, before the records are read
            // and the start event fires.
            resultTask.run();
        }

        this.recordSpeed = ((AchievementStore) GameApp.registry.get(dy.achievementStoreClass == null ? (dy.achievementStoreClass = lookupClass("unnamed.AchievementStore")) : dy.achievementStoreClass)).valueFor(this.truck, AchievementKind.KIND_D);

        // The time record is keyed by the race distance.
        this.recordTime = ((AchievementStore) GameApp.registry.get(dy.achievementStoreClass == null ? (dy.achievementStoreClass = lookupClass("unnamed.AchievementStore")) : dy.achievementStoreClass)).valueFor(this.truck, distance);

        // The start event carries the target, so listeners can branch on the kind of race.
        this.fireEvent(dy.RACE_STARTED_EVENT, target);
    }

    /**
     * Targets TEST_DRIVE, TUNE_TEST and TUTORIAL report false, and every other target, including
     * null, reports true.
     */
    public static boolean isPlayable(final Object target) {
        if (target == ShortValues.TEST_DRIVE || target == ShortValues.TUNE_TEST || target == ShortValues.TUTORIAL) {
            return false;
        }
        return true;
    }

    /**
     * ResponseHandler receives the outer callback first and the result task second, the reverse of
     * this method's parameter order.
     */
    private NameCallback buildCallback(final Runnable resultTask, final Runnable callback) {
        return new ResponseHandler(this, callback, resultTask);
    }

    /**
     * The abort event fires before the tournament turn is aborted.
     */
    public final void notifyAborted() {
        this.fireEvent(dy.RACE_ABORTED_EVENT, this.target);

        if (this.target == ShortValues.TOURNAMENT) {
            ((TournamentManager) GameApp.registry.get(dy.tournamentManagerClass == null ? (dy.tournamentManagerClass = lookupClass("unnamed.TournamentManager")) : dy.tournamentManagerClass)).abortTurn(this.truck, this.distance);
        }
    }

    public final void setTruck(final Driver truck) {
        this.truck = truck;
    }

    /**
     * Record posts for FACE_TO_FACE and TOURNAMENT are requested before finishTask goes to a
     * background thread. Every target runs finishTask.
     */
    public final void finish() {
        if (this.target == ShortValues.FACE_TO_FACE) {
            ((lq) GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq)).sendOnlineRecord(ValueConstants.eloBattle);
        }

        if (this.target == ShortValues.TOURNAMENT) {
            ((TournamentManager) GameApp.registry.get(dy.tournamentManagerClass == null ? (dy.tournamentManagerClass = lookupClass("unnamed.TournamentManager")) : dy.tournamentManagerClass)).sendTournamentRecord(this.truck, this.distance, this.canFinish());
        }
        GameApp.runInThread(this.finishTask);
    }

    /**
     * Always false for target keyK. Otherwise true when there is no opponent or the opponent's
     * finish time is at least the truck's. With an opponent set, truck must be non-null.
     */
    public final boolean canFinish() {
        return this.target != ShortValues.keyK && (this.opponent == null || this.opponent.getTicks() >= this.truck.getTicks());
    }

    public static String getPlayerName() {
        GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo);
        return lo.getPlayerName();
    }

    public static String getPlayerCountry() {
        GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo);
        return lo.getPlayerCountry();
    }

    public final Driver getTruck() {
        return this.truck;
    }

    public final Driver getOpponent() {
        return this.opponent;
    }

    /**
     * Both speed and acceleration read the truck, so a start or setTruck must have set it.
     */
    public final float getMaxSpeedKmh() {
        return this.truck.getMaxSpeedKmh();
    }

    public final int getAccelTime() {
        return this.truck.getTime96Kmh();
    }

    public static int getPerfectShiftCount() {
        return ((dh) GameApp.registry.get(dy.classDh == null ? (dy.classDh = lookupClass("unnamed.dh")) : dy.classDh)).getPerfectShiftCount();
    }

    /**
     * Target CAREER uses the level title, falling back to string 64. Other targets use the server
     * title, falling back to string 266.
     */
    public final String getTitle() {
        if (this.target == ShortValues.CAREER) {
            GameApp.registry.get(dy.classHd == null ? (dy.classHd = lookupClass("unnamed.hd")) : dy.classHd);
            final String levelTitle;
            if ((levelTitle = hd.getLevelTitle(this.level)) != null) {
                return levelTitle;
            }
            return GameApp.strings.getString((short) 64);
        }
        if (this.serverData != null) {
            return this.serverData.getTitle();
        }
        return GameApp.strings.getString((short) 266);
    }

    /**
     * Before applyServerData runs, non-career targets get null here rather than a fallback string.
     */
    public final String getSubtitle() {
        if (this.target == ShortValues.CAREER) {
            GameApp.registry.get(dy.classHd == null ? (dy.classHd = lookupClass("unnamed.hd")) : dy.classHd);
            return hd.getStageSubtitle(this.level);
        }
        if (this.serverData != null) {
            return this.serverData.getSubtitle();
        }
        return null;
    }

    /**
     * The rating is fetched only when both a server reply and an opponent exist, using the
     * opponent's max level minus one. Otherwise the callback gets null at once on the calling
     * thread.
     */
    public final void requestResult(final NameCallback nameCallback) {
        if (this.serverData != null && this.opponent != null) {
            final String key = this.serverData.getKey();
            ((NetworkApi) GameApp.registry.get(dy.networkApiClass == null ? (dy.networkApiClass = lookupClass("unnamed.NetworkApi")) : dy.networkApiClass)).fetchRating(key, this.opponent.getMaxLevel() - 1, nameCallback);
            return;
        }
        nameCallback.onResult(null);
    }

    public final void triggerGreenLight() {
        this.fireEvent(dy.GREEN_LIGHT_EVENT, null);
    }

    public final int getRecordSpeed() {
        return this.recordSpeed;
    }

    public final int getRecordTime() {
        return this.recordTime;
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so the inline
     * cache expressions need no try block.
     */
    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Stores the reply's snapshot in dh, then sets opponent and serverData. After this, getTitle,
     * getSubtitle and requestResult use the server values.
     */
    static void applyServerData(final dy race, final Response serverData) {
        ((dh) GameApp.registry.get(dy.classDh == null ? (dy.classDh = lookupClass("unnamed.dh")) : dy.classDh)).setSaved(serverData.getSnapshot());

        final Driver driver = serverData.getDriver();
        race.opponent = driver;
        race.serverData = serverData;
        new StringBuffer().append("server data ").append(serverData).toString();
    }

    /**
     * These static helpers give package code direct access to private fields without going through
     * the instance methods.
     */
    static Driver opponentOf(final dy race) {
        return race.opponent;
    }

    static Driver truckOf(final dy race) {
        return race.truck;
    }

    static int getDistanceOf(final dy race) {
        return race.distance;
    }

    static void setOpponentOf(final dy race, final Driver opponent) {
        race.opponent = opponent;
    }

    static {
        // classDy is looked up here, before any event name is built, because every name needs the
        // class name prefix.
        dy.className = ((dy.classDy == null) ? (dy.classDy = lookupClass("unnamed.dy")) : dy.classDy).getName();
        RACE_FINISHED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_FINISHED").toString();
        RACE_STARTED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_STARTED").toString();
        RACE_RECEIVED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_RECEIVED").toString();
        dy.GREEN_LIGHT_EVENT = new StringBuffer().append(dy.className).append("EVENT_GREEN_LIGHT").toString();
        dy.RACE_ABORTED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_ABORTED").toString();
    }

    /**
     * A new race starts at level 0 and race id 0 with autoStart true, and no target, truck or
     * opponent.
     */
    public dy() {
        this.level = 0;
        this.raceId = 0;
        this.autoStart = true;
        this.startCount = 0;
        this.finishTask = new RaceFinishTask(this);
    }
}
