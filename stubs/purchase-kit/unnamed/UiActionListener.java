package unnamed;

/**
 * STAND-IN for the purchase kit (not the real billing kit): the kit reports a paid item here. The
 * stand-in never calls it; only a test's own call may.
 */
public interface UiActionListener {
    void applyReward(int rewardType);
}
