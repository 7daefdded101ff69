/*
 * Tracks a cooldown between timed races from one stored finish time. onResult stamps the time and
 * bumps the race counter when a timed race ends, remainingMillis measures the wait from that
 * stamp, and reset clears the stamp so the wait reads as over.
 */
package unnamed;

/**
 * The timed race's wait timer. When a timed race (target TIMED) finishes, the next one waits
 * WAIT_MILLIS; reset() ends the wait for 5 fuel, the cost RaceSelectScreen shows on its race
 * button. The finish time and the number of timed races are kept in the settings.
 */
public final class RaceTimer extends BaseApi {
    /**
     * 30 minutes: 30 * 60 * 1000 = 1,800,000 ms; the trailing L makes the product a long.
     */
    private static final long WAIT_MILLIS = 30 * 60 * 1000L;
    private static final String TIME_KEY = "KEY_DRIVERS_BATTLE_LASTRACETIME";
    private static final String COUNT_KEY = "KEY_DRIVERS_BATTLE_RACES";

    protected final void onStart() {
        // onResult below reacts to dy.RACE_FINISHED_EVENT, so the timer is attached to dy.class
        // when it starts.
        this.attach(dy.class);
    }

    public final void onResult(Property event) {
        super.onResult(event);
        // Value 1 of the event is the race's target; only timed races stamp the time and count,
        // other races leave both alone.
        if (event.hasName(dy.RACE_FINISHED_EVENT) && event.getValue(1) == ShortValues.TIMED) {
            GameApp.settings.setDriversBattleLastRaceTime(System.currentTimeMillis());
            GameApp.settings.incrementCounter(COUNT_KEY);
        }
    }

    /**
     * The time left to wait, 0 when the next timed race may start.
     */
    public final long remainingMillis() {
        // With the stamp at 0 (never raced, or reset) the sum lies far before now, so left is
        // negative and clamps to 0. Example: a finish 10 minutes ago gives 1,800,000 - 600,000 =
        // 1,200,000 ms left.
        long left = GameApp.settings.getLong(TIME_KEY, 0L) + WAIT_MILLIS - System.currentTimeMillis();
        return left > 0L ? left : 0L;
    }

    /**
     * The number of the next timed race, from 1.
     */
    public final int getRaceNumber() {
        // The counter defaults to 0 when absent, so before any timed race this returns 1.
        return GameApp.settings.getInt(COUNT_KEY, 0) + 1;
    }

    /**
     * Ends the wait, if the player has the 5 fuel it costs.
     */
    public static void reset() {
        // The stamp is cleared only when spendFuel succeeds; a refused spend leaves the wait
        // running.
        if (((lo) GameApp.registry.get(lo.class)).spendFuel(5)) {
            GameApp.settings.setDriversBattleLastRaceTime(0L);
        }
    }
}
