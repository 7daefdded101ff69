/*
 * Listens to dy and dh once started, and fills the single RaceScore it owns across each race's
 * events. On start the score is tagged with the target, car and turn; during the race it collects
 * event ids; at the finish it gets money, nitro and fuel. Class objects are looked up by name on
 * first use and cached in static fields, and the event name is built in the static initializer.
 */
package unnamed;

/**
 * Scores every race into one RaceScore: it is reset when dy starts a race, collects the launch
 * phase and the shift zones dh reports, and is settled when dy reports the finish. The result
 * screen pays it (RaceScore.applyScore); rewardCalculatedEvent tells the career and the
 * achievements.
 * <p>
 * Money: a quarter of the distance per truck level; the loser of a race gets a quarter of that,
 * online races (TIMED, FACE_TO_FACE, BLIND) pay double, a tournament turn pays
 * calculateStageReward and TEST_DRIVE and TUNE_TEST pay nothing. A win pays one nitro, a three-star race one fuel, the tenth tournament turn
 * calculateFinalStageBonus in fuel.
 */
public class RaceRewardCalculator extends BaseApi {
    private static String className;
    /**
     * Set once, in the static block below.
     */
    public static final String rewardCalculatedEvent;
    /** The race lengths a player can pick, shortest first. */
    public static final int[] distances = new int[] { 400, 800, 1600 };
    /** The nitro a won race pays. */
    public static final int WIN_NITRO = 1;
    /**
     * One RaceScore is reused for every race, and getRewardState hands out this same object, so
     * holders see it change when the next race starts.
     */
    private final RaceScore score = new RaceScore();
    private static Class classDy;
    private static Class classDh;
    private static Class tournamentManagerClass;
    private static Class classSelf;

    protected void onStart() {
        super.onStart();
        attachAll(new Class[] { classDy == null ? (classDy = loadClass("unnamed.dy")) : classDy, classDh == null ? (classDh = loadClass("unnamed.dh")) : classDh });
    }

    public final RaceScore getRewardState() {
        return this.score;
    }

    public static RaceScore getRewardStateOf(RaceRewardCalculator calculator) {
        return calculator.score;
    }

    /**
     * The money of one tournament turn: the race money, 10% more for each turn already won.
     */
    public static int calculateStageReward(int level, int turn, int distance) {
        int base = baseReward(distance, level);
        // Integer arithmetic: level 2 at distance 800 gives a base of 400, and turn 3 adds
        // 400*3/10 = 120, paying 520.
        return base + base * turn / 10;
    }

    /**
     * The fuel paid for finishing all ten turns of a tournament stage.
     */
    public static int calculateFinalStageBonus(int level) {
        return 5 * level;
    }

    private static int baseReward(int distance, int level) {
        // Divides before multiplying: distance 400 at level 3 gives 100*3 = 300.
        return distance / 4 * level;
    }

    public void onResult(Property event) {
        super.onResult(event);
        dy race = (dy) GameApp.registry.get(classDy == null ? (classDy = loadClass("unnamed.dy")) : classDy);
        if (event.hasName(dy.RACE_STARTED_EVENT)) {
            this.score.tick();
            this.score.setTarget(race.getTarget());
            this.score.car = race.getTruck();
            // Compared by reference to the ShortValues constant, as every target check here is.
            if (race.getTarget() == ShortValues.TOURNAMENT) {
                // A tournament race is the turn after the ones already won, 10 the last one.
                this.score.setTurn(tournaments().getStage(race.getTruck().getMaxLevel(), race.getDistance()) + 1);
            }
        } else if (event.hasName(dh.raceStartedEvent)) {
            // Launch phase 1 is a perfect start, 2 a good one.
            int phase = ((Integer) event.getValue(0)).intValue();
            if (phase != 0) {
                this.score.addEventId(new Integer(phase));
            }
        } else if (event.hasName(dh.shiftUpEvent)) {
            // Shift zone 4 is a perfect shift, 5 a good one, 6 and 0 are late or early.
            this.score.addEventId((Integer) event.getValue(0));
        } else if (event.hasName(dy.RACE_FINISHED_EVENT)) {
            // The win flag counts only when it is the Boolean.TRUE object itself.
            settle(race, event.getValue(0) == Boolean.TRUE);
            // Listeners hear of the reward later, from the queue, after settle has filled the
            // score.
            GameApp.runOnQueue(new ResultNotifier(this));
        }
    }

    private static TournamentManager tournaments() {
        return (TournamentManager) GameApp.registry.get(tournamentManagerClass == null ? (tournamentManagerClass = loadClass("unnamed.TournamentManager")) : tournamentManagerClass);
    }

    private void settle(dy race, boolean won) {
        RaceScore score = this.score;
        Object target = race.getTarget();
        int level = race.getTruck().getMaxLevel();
        int distance = race.getDistance();
        score.setBonusActive(true);
        score.setWon(won);
        int money = baseReward(distance, level);
        // E.g. level 3 at 800 m gives a base of 600. An online win pays 1200, an online loss 300,
        // an offline loss 150 and a test drive 0.
        if (target == ShortValues.TEST_DRIVE || target == ShortValues.TUNE_TEST) {
            money = 0;
        } else if (target == ShortValues.TOURNAMENT) {
            // The turn was stored as stage + 1, so this is the number of turns already won, and
            // turn 9 is the tenth race.
            int turn = score.getTurn() - 1;
            // A lost tournament turn pays nothing, unlike a lost race of any other kind.
            money = won ? calculateStageReward(level, turn, distance) : 0;
            if (won && turn == 9) {
                score.fuel += calculateFinalStageBonus(level);
            }
        } else {
            if (target == ShortValues.TIMED || target == ShortValues.FACE_TO_FACE || target == ShortValues.BLIND) {
                money *= 2;
            }
            if (!won) {
                money /= 4;
            }
        }
        score.baseScore = money;
        // A race that pays no money, such as a test drive or tune test, gives no nitro and no star
        // fuel even when won.
        if (won && money > 0) {
            score.nitro = WIN_NITRO;
            if (score.countStars() == 3) {
                score.fuel += 1;
            }
        }
        score.markTriggered(true);
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, so the cached lookups need no checked-exception
            // handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    final void dispatchEvent(String event, Object data) {
        // Gives classes in the package a way to fire this service's events.
        fireEvent(event, data);
    }

    static {
        // Like the other services' events: the class name followed by a suffix.
        className = (classSelf == null ? (classSelf = loadClass("unnamed.RaceRewardCalculator")) : classSelf).getName();
        rewardCalculatedEvent = className + "EVENT_REWARD_CALCULATED";
    }
}
