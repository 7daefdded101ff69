package unnamed;

final class RemoteCallTask implements Runnable {

    private final Race owner;
    private final Runnable then;

    RemoteCallTask(Race owner, Runnable then) {
        this.owner = owner;
        this.then = then;
    }

    /**
     * Stores the track, with upgrades installed from the start position, as the owner's last track
     * before running the continuation.
     */
    public final void run() {
        Class installerClass = UpgradeInstaller.class;
        Race.setLastTrackOf(this.owner, ((UpgradeInstaller) GameApp.mainScreen.getService(installerClass))
                .installUpgrades(Race.trackOf(this.owner), Race.startPositionOf(this.owner)));
        then.run();
    }
}
