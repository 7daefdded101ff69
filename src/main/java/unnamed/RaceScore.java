/*
 * Gathers one race's outcome: event ids, win state, target and resource rewards. applyScore pays
 * the race out to the lo service once per triggered race, turning scored event ids into a bonus
 * scaled by level. countStars rates the race from the same event ids. tick clears the per-race
 * results so the object can be reused for the next race.
 */
package unnamed;

import java.util.Vector;

public final class RaceScore implements Ticker {
    int baseScore;
    private int bonus;
    private int counter;
    int nitro;
    int fuel;
    public Driver car;
    private boolean won;
    private Object target;
    private boolean bonusActive;
    public boolean dirty;
    /**
     * Parallel to scoreWeights: an event id equal to scoreKeys[j] earns scoreWeights[j], so id 2
     * earns 15 and id 1 earns 25.
     */
    private static int scoreKeys[] = new int[]{
            2, 1, 5, 4
    };
    private static int scoreWeights[] = new int[]{
            15, 25, 15, 25
    };
    /**
     * triggered marks a race for payout, and scored stops the same race from being paid twice.
     */
    private boolean triggered;
    private boolean scored;
    private boolean locked;
    private int turn;

    /**
     * Up to three stars: one for any event 1, one for enough event 4 hits, and one when the race
     * is won.
     */
    public final int countStars() {
        int stars = 0;
        if (countEventId(1) > 0) stars += 1;
        // 60% of the car's segments
        float starRequirement = car != null ? car.getSamples().length - 1 : 0.0F;
        // For example, 11 samples give a requirement of 10*60/100 = 6 event-4 hits; with no car
        // the requirement is 0, so this star is always earned.
        if (countEventId(4) >= starRequirement * 60.0F / 100.0F) stars += 1;
        if (won) stars += 1;
        return stars;
    }

    public final int countPerfectShifts() {
        return countEventId(4);
    }

    private int countEventId(int id) {
        return ArrayUtils.countOccurrences(new Integer(id), eventIds);
    }

    public final boolean isBonusActive() {
        return bonusActive;
    }

    public final int getBonus() {
        return bonus;
    }

    public final int getBaseScore() {
        return baseScore;
    }

    public final int getNitro() {
        return nitro;
    }

    public final int getFuel() {
        return fuel;
    }

    /**
     * Resets the per-race results and detaches the car and target so the next race starts from
     * zero.
     */
    public final void tick() {
        scored = false;
        triggered = false;
        locked = false;
        dirty = false;
        eventIds.removeAllElements();
        won = false;
        baseScore = 0;
        bonus = 0;
        nitro = 0;
        fuel = 0;
        counter = 0;
        car = null;
        target = null;
        turn = 0;
    }

    /**
     * Event ids recorded during the race, in order and with repeats; both stars and scoring count
     * them.
     */
    private Vector eventIds = new Vector();

    final void addEventId(Integer id) {
        eventIds.addElement(id);
    }

    public final void applyScore() {
        if (triggered && !scored && car != null) {
            // Targets TEST_DRIVE and TUNE_TEST pay nothing.
            if (target == ShortValues.TEST_DRIVE || target == ShortValues.TUNE_TEST) return;

            lo truckManager = (lo) GameApp.registry.get(lo.class);

            // calculate bonus
            int previousBonus = bonus;
            int score = 0;
            // Example: ids 2, 4 and 4 sum to 15+25+25 = 65, and at max level 3 that adds 195 to
            // the existing bonus. A negative level is clamped to 0, which leaves the bonus
            // unchanged.
            for (int i = 0, size = eventIds.size(); i < size; i++) {
                Integer id = (Integer) eventIds.elementAt(i);
                int eventId = id.intValue();
                for (int j = 0; j < scoreKeys.length; j++) {
                    if (scoreKeys[j] == eventId) {
                        score += scoreWeights[j];
                    }
                }
            }
            score *= Math.max(0, car.getMaxLevel());
            bonus = previousBonus + score;

            int money = baseScore + bonus;

            // Body type 2 receives 1.5 times the money, truncated to an int, e.g. 195 becomes 292.
            truckManager.addMoney(car.getBodyType() == 2 ? (int) (money * 1.5f) : money);
            truckManager.addNitro(nitro);
            truckManager.addFuel(fuel);

            scored = true;
        }
    }

    public final boolean isWon() {
        return won;
    }

    public final void setTarget(Object target) {
        this.target = target;
    }

    public final Object getTarget() {
        return target;
    }

    public final int getTurn() {
        return turn;
    }

    public final void setTurn(int turn) {
        this.turn = turn;
    }

    public final void setBonusActive(boolean bonusActive) {
        this.bonusActive = bonusActive;
    }

    public final void setWon(boolean won) {
        this.won = won;
    }

    public final void markTriggered(boolean b) {
        triggered = true;
    }

    public final boolean isTriggered() {
        return triggered;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }
}
