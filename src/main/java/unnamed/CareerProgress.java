/*
 * Answers both questions from shared state: hd in the registry tells whether location one is
 * complete, and the blindRaces counter gives the position in the round.
 */
package unnamed;

/**
 * What career progress opens outside the career: blind races (target BLIND) open once the first
 * career location is complete, and are played in rounds of three.
 */
public final class CareerProgress extends BaseApi {

    public final boolean isUnlocked() {
        return ((hd) GameApp.registry.get(hd.class)).isComplete(CareerLocation.locationOne);
    }

    /**
     * The blind race's place in its round, 0 to 2.
     */
    public final int getCurrentIndex() {
        // Seven blind races played gives 1.
        return Counter.blindRaces.getValue() % 3;
    }
}
