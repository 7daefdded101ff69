/*
 * onStart fetches the upgrade and parts services from the registry and registers this object as an
 * upgrade listener. installUpgrades scores a copy of the given driver and a random truck with
 * measure. It then keeps fitting upgrade sets to the truck until the truck beats the baseline by
 * the required margin or the row and column walk ends.
 */
package unnamed;

import java.util.Vector;

// Installs random upgrades on a copy of a driver and measures the result
public class UpgradeInstaller extends BaseApi {
    /**
     * Both services are looked up in onStart and must be set before installUpgrades runs.
     */
    private UpgradeEvents upgradeService;
    private hb partsService;
    private static Class upgradeEventsClass;
    private static Class hbClass;

    @Override
    protected final void onStart() {
        // Class objects are looked up once and cached in static fields, so later starts reuse
        // them.
        Class upgradeEventsType = upgradeEventsClass == null ? ( upgradeEventsClass = loadClass("unnamed.UpgradeEvents")) : upgradeEventsClass;
        upgradeService = (UpgradeEvents) GameApp.registry.get(upgradeEventsType);
        upgradeService.addListener(this);
        Class hbType = hbClass == null ? (hbClass = loadClass("unnamed.hb")) : hbClass;
        partsService = (hb) GameApp.registry.get(hbType);
    }


    public final Driver installUpgrades(Driver driver, int distance) {
        Driver baseline = driver.copy();
        Driver result = partsService.buildRandomTruck(baseline.getMaxLevel());

        float baseScore = measure(baseline, distance);
        // A lower score counts as better: the search stops only once the truck scores more than
        // 633.3333 below the baseline.
        float requiredImprovement = -633.3333F;
        float candidateScore = measure(result, distance);
        new StringBuffer().append("installUpgrades ").append(candidateScore).append(" - ").append(baseScore)
                .append("=").append(candidateScore - baseScore).append(" < ").append(requiredImprovement).toString();
        // If the random truck already meets the margin, no upgrades are fitted.
        if (!(candidateScore - baseScore < requiredImprovement)) {
            Vector slots = result.getStats().getUpgradeSlots();
            search:
            for(int row = 0; row < 8; row++) {
                for(int column = 0; column < 7; column++){
                    Vector groups = Achievement.groupByType(column, slots);
                    PartList parts;
                    if (ArrayUtils.isValidVectorIndex(groups, row)) {
                        parts = (PartList) groups.elementAt(row);
                    } else {
                        parts = null;
                    }
                    if(parts == null) // maybe empty
                        continue;
                    
                    // At baseline level 8 the third part of the group is always chosen; otherwise
                    // a random one is picked.
                    UpgradeSlot newPart = baseline.getMaxLevel() == 8 ? parts.getPart(2) : (UpgradeSlot) MathUtil.randomElement(parts.getParts());
                    
                    upgradeService.applyUpgradeSet(newPart, parts, result);
                    float score;
                    // Trucks more than one level below the baseline are not measured, and their
                    // score of 0 never ends the search.
                    if(result.getMaxLevel() + 1 >= baseline.getMaxLevel()) {
                        score = measure(result, distance);
                    }
                    else {
                        score = 0;
                    }
                    // stop once the result is better enough than the baseline
                    if (score != 0 && (score - baseScore) < requiredImprovement) {
                        break search;
                    }
                }
            }
        }
        
        float finalScore = measure(result, distance);
        new StringBuffer().append(baseScore).append(" ").append(finalScore).toString();
        // The returned truck gets a random body color row whether or not the margin was met.
        result.getBodyColors().row = ColorUtils.randomColor();
        baseline.tick();
        return result;
    }

    /**
     * launch() runs before the time over the distance is read.
     */
    private static float measure(Driver driver, int distance) {
        driver.launch();
        return driver.advanceTo(distance);
    }

    public final void release() {
        super.release();
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
