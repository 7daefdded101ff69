package unnamed;

import java.util.Vector;

// Installs random upgrades on a copy of a driver and measures the result
public class UpgradeInstaller extends BaseApi {
    /**
     * Both services are looked up in onStart and must be set before installUpgrades runs.
     */
    private UpgradeEvents upgradeService;
    private hb partsService;
    /**
     * Class objects are cached after the first lookup.
     */
    private static Class ejClass;
    private static Class hbClass;

    @Override
    protected final void onStart() {
        Class ejType = ejClass == null ? ( ejClass = loadClass("unnamed.UpgradeEvents")) : ejClass;
        upgradeService = (UpgradeEvents) GameApp.registry.get(ejType);
        upgradeService.addListener(this);
        Class hbType = hbClass == null ? (hbClass = loadClass("unnamed.hb")) : hbClass;
        partsService = (hb) GameApp.registry.get(hbType);
    }


    /**
     * Builds a random truck at the tier of driver.copy() and scores both. Unless the truck already
     * meets the required gap, parts from up to 8 rows and 7 columns are applied to it until the
     * gap is reached. Returns the truck.
     */
    public final Driver installUpgrades(Driver driver, int repeat) {
        Driver baseline = driver.copy();
        Driver result = partsService.buildRandomTruck(baseline.getMaxLevel());

        float baseScore = measure(baseline, repeat);
        // The target is a score more than 633.3333 below the baseline: baseline 5000 and candidate
        // 4300 differ by -700, which ends the search.
        float requiredImprovement = -633.3333F;
        Driver curDriver = baseline;
        Driver testDriver = result;
        float score1 = measure(testDriver, repeat);
        new StringBuffer().append("installUpgrades ").append(score1).append(" - ").append(baseScore)
                .append("=").append(score1 - baseScore).append(" < ").append(requiredImprovement).toString();
        if (!(score1 - baseScore < requiredImprovement)) {
            Vector values = testDriver.getStats().getUpgradeSlots();
            search:
            for(int possibleValuesCopy = 0; possibleValuesCopy < 8; possibleValuesCopy++) {
                for(int column = 0; column < 7; column++){
                    int row = possibleValuesCopy;
                    Vector possibleValues = Achievement.groupByType(column, values);
                    PartList parts;
                    if (ArrayUtils.isValidVectorIndex(possibleValues, row)) {
                        parts = (PartList) possibleValues.elementAt(row);
                    } else {
                        parts = null;
                    }
                    if(parts == null) // maybe empty
                        continue;
                    
                    // At tier 8, part index 2 is always used; otherwise a random part from the
                    // list is used.
                    UpgradeSlot newPart = curDriver.getMaxLevel() == 8 ? parts.getPart(2) : (UpgradeSlot) MathUtil.randomElement(parts.getParts());
                    
                    upgradeService.applyUpgradeSet(newPart, parts, testDriver);
                    float score2;
                    // Measured only when the truck's tier plus one reaches the baseline's tier.
                    // Otherwise the score is 0, which never ends the search.
                    if(testDriver.getMaxLevel() + 1 >= curDriver.getMaxLevel()) {
                        score2 = measure(testDriver, repeat);
                    }
                    else {
                        score2 = 0;
                    }
                    // stop once the result is better enough than the baseline
                    if (score2 != 0 && (score2 - baseScore) < requiredImprovement) {
                        break search;
                    }
                }
            }
        }
        
        float finalScore = measure(result, repeat);
        new StringBuffer().append(baseScore).append(" ").append(finalScore).toString();
        result.getBodyColors().row = ColorUtils.randomColor();
        baseline.tick();
        return result;
    }

    /**
     * finish() runs before the score is read for repeat count i.
     */
    private static float measure(Driver driver, int i) {
        driver.finish();
        return driver.advanceTo(i);
    }

    public final void release() {
        super.release();
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so load fails with an Error.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
