/*
 * Looks up the registered UpgradeInstaller, runs installUpgrades on the owner's truck and
 * distance, stores the result with dy.setOpponentOf, then runs the follow-up task.
 */
package unnamed;

final class RemoteCallTask implements Runnable {

    private final dy owner;
    private final Runnable then;

    RemoteCallTask(dy owner, Runnable then) {
        this.owner = owner;
        this.then = then;
    }

    public final void run() {
        dy.setOpponentOf(this.owner, ((UpgradeInstaller) GameApp.registry.get(UpgradeInstaller.class))
                .installUpgrades(dy.truckOf(this.owner), dy.getDistanceOf(this.owner)));
        then.run();
    }
}
