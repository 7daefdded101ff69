/*
 * Keeps the tutorial stage in settings, restores it in onStart, and attaches to the race service
 * so that race results reach onResult. The first finished race moves stage 0 to 1. setStage saves
 * any stage, and for stage 3 it first fits the part at index 55 of the active truck's upgrade list
 * through UpgradeEvents. Stage 3 counts as finished.
 */
package unnamed;

public class TutorialState extends BaseApi {
    private int stage;

    protected final void onStart() {
        super.onStart();
        // The key must match the one written in setStage exactly. A missing value means stage 0.
        this.stage = GameApp.settings.getInt("tutrial_state", 0);
        // Attaching to the dy class is what routes race results into onResult.
        this.attach(cachedRaceClass == null ? (cachedRaceClass = findClass("unnamed.dy")) : cachedRaceClass);
    }

    /**
     * At stage 0 with no race run, money and fuel are zeroed and nitro set to 5. This fires only while
     * money or fuel is positive.
     */
    public final void checkTriggers() {
        Class truckManagerClass = cachedTruckManagerClass == null
                ? (cachedTruckManagerClass = findClass("unnamed.lo")) : cachedTruckManagerClass;

        // The lookup result is discarded, because the lo calls below are static.
        GameApp.registry.get(truckManagerClass);
        if (this.stage == 0 && Counter.racesRun.getValue() == 0 &&
                (lo.getMoney() > 0 || lo.getFuel() > 0)) {
            lo.resetMoney(0);
            lo.resetFuel(0);
            lo.resetNitro(5);
        }
    }

    public final boolean isFinished() {
        return this.stage == 3;
    }

    public final int getStage() {
        return this.stage;
    }

    /**
     * The stage is not range-checked, so any int is stored. Stage 3 fits the free part each time
     * it is set.
     */
    public final void setStage(int stage) {
        int freePartIndex;
        switch(stage) {
            case 3:
                freePartIndex = 55;
                Class truckManagerClass = cachedTruckManagerClass == null
                        ? (cachedTruckManagerClass = findClass("unnamed.lo")) : cachedTruckManagerClass;

                lo truckManager = (lo)GameApp.registry.get(truckManagerClass);
                Driver car = truckManager.getActiveTruck();
                // Throws if the upgrade list has fewer than 56 entries.
                UpgradeSlot upgrade = (UpgradeSlot)car.getStats().getUpgradeSlots().elementAt(freePartIndex);
                Class upgradeEventsClass = cachedUpgradeEventsClass == null
                        ? (cachedUpgradeEventsClass = findClass("unnamed.UpgradeEvents")) : cachedUpgradeEventsClass;

                UpgradeEvents upgrades = (UpgradeEvents)GameApp.registry.get(upgradeEventsClass);
                // applyFromGarage fits the part without spending money, unlike tryInstall.
                upgrades.applyFromGarage(upgrade, car);
                break;
            default:
                // do nothing
        }

        this.stage = stage;
        // The stage is saved after the stage-3 install, so an exception there leaves both the
        // field and the stored setting unchanged.
        GameApp.settings.put("tutrial_state", new Integer(stage));
    }

    public final void onResult(Property event) {
        super.onResult(event);
        // Only stage 0 advances, so later races leave the stage unchanged.
        if (event.hasName(dy.RACE_FINISHED_EVENT) && this.stage == 0) {
            this.setStage(1);
        }

    }

    private static Class cachedRaceClass;
    private static Class cachedTruckManagerClass;
    private static Class cachedUpgradeEventsClass;

    private static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
