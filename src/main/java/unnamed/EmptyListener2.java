/*
 * Implements NameCallback by ignoring every result passed to onResult.
 */
package unnamed;

final class EmptyListener2 implements NameCallback {
  private final RaceRewardCalculator owner;

  EmptyListener2(RaceRewardCalculator owner) {
    this.owner = owner;
  }

  public final void onResult(Object event) {
  }
}
