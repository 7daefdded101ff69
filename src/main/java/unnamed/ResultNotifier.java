/*
 * Runnable that, when run, dispatches the owner's rewardCalculatedEvent with the owner's reward
 * state and that state's car maximum level boxed as an Integer.
 */
package unnamed;

final class ResultNotifier implements Runnable {
  private final RaceRewardCalculator owner;

  ResultNotifier(RaceRewardCalculator owner) {
    this.owner = owner;
  }

  public final void run() {
    this.owner.dispatchEvent(RaceRewardCalculator.rewardCalculatedEvent, new Object[]{RaceRewardCalculator.getRewardStateOf(this.owner), new Integer(RaceRewardCalculator.getRewardStateOf(this.owner).car.getMaxLevel())});
  }
}
