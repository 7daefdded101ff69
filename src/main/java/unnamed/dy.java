package unnamed;

public class dy extends BaseApi implements CareerListener {

    // Prefix for the event names below.
    private static String className;
    public static final String RACE_FINISHED_EVENT;
    public static final String RACE_STARTED_EVENT;
    public static final String RACE_RECEIVED_EVENT;
    private static String GREEN_LIGHT_EVENT;
    private static String RACE_ABORTED_EVENT;
    private Object target;
    private int startPosition;
    private int level;
    private int distance;
    private boolean autoStart;
    private Driver track;
    private Driver lastTrack;
    private Response serverData;
    private int startCount;
    private int ratingA;
    private int ratingB;
    private final Runnable pollTask;
    private static Class classDy;
    static Class classDh;
    private static Class classLo;
    private static Class classLq;
    private static Class classCh;
    static Class auxClassRef;
    private static Class classHb;
    private static Class classHd;
    private static Class classAj;
    private static Class classEj;
    private static Class classAm;
    static Class extraClassRef;
    private static Class classGk;

    /**
     * Recognised codes are 1600, 800, 200, 400 and 0. Any other code falls back to string id 0.
     */
    public static String getStatusText(final int n) {
        int n2 = 0;
        switch (n) {
            case 1600: {
                n2 = 12;
                break;
            }
            case 800: {
                n2 = 13;
                break;
            }
            case 200: {
                n2 = 11;
                break;
            }
            case 400: {
                n2 = 14;
                break;
            }
            case 0: {
                n2 = 342;
                break;
            }
        }
        return GameApp.strings.getString((short) n2);
    }

    public final void setTarget(final Object target) {
        this.target = target;
    }

    public final Object getTarget() {
        return this.target;
    }

    public final void setStartPosition(final int startPosition) {
        this.startPosition = startPosition;
    }

    public final int getStartPosition() {
        return this.startPosition;
    }

    public final void setState(final int level, final int distance, final boolean autoStart) {
        this.level = level;
        this.distance = distance;
        this.autoStart = autoStart;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final boolean isAutoStart() {
        return this.autoStart;
    }

    /**
     * The argument is ignored, and the current target and start position are reused.
     */
    public final void start(final Runnable runnable) {
        this.start(this.target, this.startPosition, null);
    }

    /**
     * The runnable is not forwarded. startWithTrack receives null for both track and runnable.
     */
    public final void start(final Object o, final int n, final Runnable runnable) {
        this.startWithTrack(o, n, null, null);
    }

    public final Response getServerData() {
        return this.serverData;
    }

    /**
     * serverData is cleared first, so getTitle and requestResult fall back until applyServerData
     * runs. Targets BLIND, TIMED, FACE_TO_FACE, TOURNAMENT and QUICK hand the result task to an
     * asynchronous request or thread. The remaining targets run it synchronously at the end of
     * this branch, after track and lastTrack are set. Ratings are computed and RACE_STARTED is
     * fired only after that choice, using the track chosen here. A target matching no branch
     * keeps the previous track and lastTrack.
     */
    public final void startWithTrack(final Object target, final int n, final Driver track, final Runnable runnable) {
        final Runnable runnable2 = new ResultPostTask(this, target);
        new StringBuffer().append("Start Race ").append(++this.startCount).toString();
        this.startPosition = n;
        this.target = target;
        this.serverData = null;

        if (target == ShortValues.BLIND) {
            this.track = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();

            GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq);

            lq.sendRequest(ValueConstants.basicBattle, this.track.getMaxLevel() - 1, n, this.buildCallback(runnable2, runnable));
        } else if (target == ShortValues.TIMED) {
            this.track = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();

            GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq);

            lq.sendRequest(ValueConstants.basicBattle, this.track.getMaxLevel() - 1, n, new RefreshingResponseHandler(this, runnable, runnable2));
        } else if (target == ShortValues.FACE_TO_FACE) {
            this.track = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();

            GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq);

            lq.sendRequest(ValueConstants.eloBattle, this.track.getMaxLevel() - 1, n, this.buildCallback(runnable2, runnable));
        } else if (target == ShortValues.TOURNAMENT) {
            // Only TOURNAMENT and TUNE_TEST targets use the track argument. The others take the
            // active truck or build one.
            this.track = track;

            ((TournamentManager) GameApp.registry.get(dy.classCh == null ? (dy.classCh = lookupClass("unnamed.TournamentManager")) : dy.classCh)).startTournament(this.track, n, this.buildCallback(runnable2, runnable));
        } else if (target == ShortValues.QUICK) {
            this.track = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();
            GameApp.runInThread(new RemoteCallTask(this, runnable2));
        } else {
            if (target == ShortValues.TUTORIAL) {
                this.track = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();
                this.lastTrack = ((hb) GameApp.registry.get(dy.classHb == null ? (dy.classHb = lookupClass("unnamed.hb")) : dy.classHb)).buildTruckWithSlot(11, 9);

                final Snapshot snapshot;
                (snapshot = new Snapshot()).setLaunchRpm(900);
                snapshot.addItem(new TaskItem(2, 17500));
                snapshot.addItem(new TaskItem(2, 34000));
                ((dh) GameApp.registry.get(dy.classDh == null ? (dy.classDh = lookupClass("unnamed.dh")) : dy.classDh)).setSaved(snapshot);
            } else if (target == ShortValues.CAREER) {
                this.lastTrack = ((hd) GameApp.registry.get(dy.classHd == null ? (dy.classHd = lookupClass("unnamed.hd")) : dy.classHd)).findStage(this.level).findById(this.distance).createTruck();
                this.track = ((lo) GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo)).getActiveTruck();
            } else if (target == ShortValues.TEST_DRIVE) {
                final int index = ((ShopTruckList) GameApp.registry.get(dy.classAj == null ? (dy.classAj = lookupClass("unnamed.ShopTruckList")) : dy.classAj)).getSelectedTruck().getCarId();
                final Driver truckWithSlot = ((hb) GameApp.registry.get(dy.classHb == null ? (dy.classHb = lookupClass("unnamed.hb")) : dy.classHb)).buildTruckWithSlot(index, 8);

                if (truckWithSlot.getBodyType() == 1) {
                    // Requires at least 56 upgrade entries, or elementAt throws
                    // ArrayIndexOutOfBoundsException.
                    final UpgradeSlot upgradeSlot = (UpgradeSlot) truckWithSlot.getStats().getUpgradeSlots().elementAt(55);
                    ((UpgradeEvents) GameApp.registry.get(dy.classEj == null ? (dy.classEj = lookupClass("unnamed.UpgradeEvents")) : dy.classEj)).applyFromGarage(upgradeSlot, truckWithSlot);
                }

                this.track = truckWithSlot;
                this.lastTrack = null;
            } else if (target == ShortValues.TUNE_TEST) {
                this.track = track;
                this.lastTrack = null;
            }
            runnable2.run();
        }

        this.ratingA = ((AchievementStore) GameApp.registry.get(dy.classAm == null ? (dy.classAm = lookupClass("unnamed.AchievementStore")) : dy.classAm)).valueFor(this.track, AchievementKind.KIND_D);

        this.ratingB = ((AchievementStore) GameApp.registry.get(dy.classAm == null ? (dy.classAm = lookupClass("unnamed.AchievementStore")) : dy.classAm)).valueFor(this.track, n);

        this.fireEvent(dy.RACE_STARTED_EVENT, target);
    }

    /**
     * Targets TEST_DRIVE, TUNE_TEST and TUTORIAL report false, and every other target, including
     * null, reports true.
     */
    public static boolean isPlayable(final Object o) {
        if (o == ShortValues.TEST_DRIVE || o == ShortValues.TUNE_TEST || o == ShortValues.TUTORIAL) {
            return false;
        }
        return true;
    }

    /**
     * The order is swapped: the caller's callback goes before the result task in ResponseHandler's
     * arguments.
     */
    private NameCallback buildCallback(final Runnable runnable, final Runnable runnable2) {
        return new ResponseHandler(this, runnable2, runnable);
    }

    /**
     * The abort event fires before the tournament turn is aborted.
     */
    public final void notifyAborted() {
        this.fireEvent(dy.RACE_ABORTED_EVENT, this.target);

        if (this.target == ShortValues.TOURNAMENT) {
            ((TournamentManager) GameApp.registry.get(dy.classCh == null ? (dy.classCh = lookupClass("unnamed.TournamentManager")) : dy.classCh)).abortTurn(this.track, this.startPosition);
        }
    }

    public final void setTrack(final Driver track) {
        this.track = track;
    }

    /**
     * The same RaceFinishTask instance is run on a background thread for every finish.
     */
    public final void finish() {
        if (this.target == ShortValues.FACE_TO_FACE) {
            ((lq) GameApp.registry.get(dy.classLq == null ? (dy.classLq = lookupClass("unnamed.lq")) : dy.classLq)).sendOnlineRecord(ValueConstants.eloBattle);
        }

        if (this.target == ShortValues.TOURNAMENT) {
            ((TournamentManager) GameApp.registry.get(dy.classCh == null ? (dy.classCh = lookupClass("unnamed.TournamentManager")) : dy.classCh)).sendTournamentRecord(this.track, this.startPosition, this.canFinish());
        }
        GameApp.runInThread(this.pollTask);
    }

    /**
     * Always false for target K. Otherwise true when there is no opponent or the opponent's finish time
     * is at least the track's. With an opponent set, track must be non-null.
     */
    public final boolean canFinish() {
        return this.target != ShortValues.keyK && (this.lastTrack == null || this.lastTrack.getTicks() >= this.track.getTicks());
    }

    public static String getServerKeyA() {
        GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo);
        return lo.getPlayerName();
    }

    public static String getServerKeyB() {
        GameApp.registry.get(dy.classLo == null ? (dy.classLo = lookupClass("unnamed.lo")) : dy.classLo);
        return lo.getPlayerId();
    }

    public final Driver getTrack() {
        return this.track;
    }

    public final Driver getLastTrack() {
        return this.lastTrack;
    }

    public final float getTrackLength() {
        return this.track.getMaxSpeedKmh();
    }

    public final int getTrackLap() {
        return this.track.getTierOneTick();
    }

    public static int getBatchCount() {
        return ((dh) GameApp.registry.get(dy.classDh == null ? (dy.classDh = lookupClass("unnamed.dh")) : dy.classDh)).getOvertakeCount();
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
     * Both server data and an opponent are required. Otherwise the callback receives null
     * synchronously on this thread.
     */
    public final void requestResult(final NameCallback nameCallback) {
        if (this.serverData != null && this.lastTrack != null) {
            final String key = this.serverData.getKey();
            ((NetworkApi) GameApp.registry.get(dy.classGk == null ? (dy.classGk = lookupClass("unnamed.NetworkApi")) : dy.classGk)).fetchRating(key, this.lastTrack.getMaxLevel() - 1, nameCallback);
            return;
        }
        nameCallback.onResult(null);
    }

    public final void triggerGreenLight() {
        this.fireEvent(dy.GREEN_LIGHT_EVENT, null);
    }

    public final int getRatingA() {
        return this.ratingA;
    }

    public final int getRatingB() {
        return this.ratingB;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError. The results
     * are cached lazily in unsynchronized static fields.
     */
    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Stores the server snapshot, then makes the server's driver the opponent and records the
     * response for titles and requestResult.
     */
    static void applyServerData(final dy race, final Response serverData) {
        ((dh) GameApp.registry.get(dy.classDh == null ? (dy.classDh = lookupClass("unnamed.dh")) : dy.classDh)).setSaved(serverData.getSnapshot());

        final Driver driver = serverData.getDriver();
        race.lastTrack = driver;
        race.serverData = serverData;
        new StringBuffer().append("server data ").append(serverData).toString();
    }

    static Driver lastTrackOf(final dy race) {
        return race.lastTrack;
    }

    static Driver trackOf(final dy race) {
        return race.track;
    }

    static int getStartPositionOf(final dy race) {
        return race.startPosition;
    }

    static void setLastTrackOf(final dy race, final Driver lastTrack) {
        race.lastTrack = lastTrack;
    }

    static {
        // Each event name is the class name followed by a suffix, for example
        // "<name>EVENT_RACE_STARTED". This keeps the names distinct from other classes' events.
        dy.className = ((dy.classDy == null) ? (dy.classDy = lookupClass("unnamed.dy")) : dy.classDy).getName();
        RACE_FINISHED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_FINISHED").toString();
        RACE_STARTED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_STARTED").toString();
        RACE_RECEIVED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_RECEIVED").toString();
        dy.GREEN_LIGHT_EVENT = new StringBuffer().append(dy.className).append("EVENT_GREEN_LIGHT").toString();
        dy.RACE_ABORTED_EVENT = new StringBuffer().append(dy.className).append("EVENT_RACE_ABORTED").toString();
    }

    /**
     * autoStart defaults to true. The finish task is created once and reused.
     */
    public dy() {
        this.level = 0;
        this.distance = 0;
        this.autoStart = true;
        this.startCount = 0;
        this.pollTask = new RaceFinishTask(this);
    }
}
