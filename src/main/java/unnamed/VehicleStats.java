/*
 * Derives truck figures from a CarModel's tuning spec and its statistics: total mass, a driving
 * force, parts value, peak power, whether a booster is fitted, and per-stage bonus fractions. Mass
 * and force share one path: tuningBonus gives a mass percent, totalMass applies it, and
 * computeForce multiplies that mass by the grip factor from tuningFactor and the wheel diameter.
 * Peak power scans the spec's torque curve through power and keeps the largest value. Instances
 * only carry two public ints that no method here reads.
 */
package unnamed;

import java.util.Vector;

public class VehicleStats {

    /**
     * A plain pair of ints set by the constructor; the static methods never use them.
     */
    public int first;
    public int second;

    public VehicleStats(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public VehicleStats() {
    }

    public static int totalMass(CarModel carModel) {
        // Integer maths, e.g. mass 150 with bonus 15 gives 150 + 2250/100 = 172, the fraction
        // dropped.
        return carModel.tuning.mass + carModel.tuning.mass * tuningBonus(carModel, 0) / 100;
    }

    /**
     * Same as totalMass but with tuningOffset added to the percent; an offset of 0 gives totalMass
     * exactly.
     */
    public static int totalMassAt(CarModel carModel, int tuningOffset) {
        return carModel.tuning.mass + carModel.tuning.mass * tuningBonus(carModel, tuningOffset) / 100;
    }

    /**
     * Sum of two stat values plus the offset, used as a percent of mass by the two mass methods.
     */
    public static int tuningBonus(CarModel carModel, int tuningOffset) {
        CarStatistics stats = carModel.getStats();
        return stats.getStat(4, 1) + stats.getStat(6, 1) + tuningOffset;
    }

    public static int nitroCharges(CarModel carModel) {
        return carModel.getStats().getStat(3, 6);
    }

    public static int nitroTimeBonus(CarModel carModel) {
        return carModel.getStats().getStat(3, 0);
    }

    public static float computeForce(CarModel carModel) {
        // 9.8 × grip factor × total mass × wheel diameter × 0.85.
        return 9.8f * tuningFactor(carModel, 0.0f) * totalMass(carModel) * carModel.tuning.wheelDiameter * 0.85f;
    }

    /**
     * massOffset feeds totalMassAt, so it shifts the mass percent, not the grip factor.
     */
    public static float computeForceAt(CarModel carModel, int massOffset) {
        return 9.8f * tuningFactor(carModel, 0.0f) * totalMassAt(carModel, massOffset) * carModel.tuning.wheelDiameter * 0.85f;
    }

    /**
     * scale is added to the grip fraction, e.g. stat 20 with scale 0.1 gives grip × (1 + 0.3 ×
     * 0.85).
     */
    public static float computeForceScaled(CarModel carModel, float scale) {
        return 9.8f * tuningFactor(carModel, scale) * totalMass(carModel) * carModel.tuning.wheelDiameter * 0.85f;
    }

    /**
     * The stat is a percent and bonus a fraction. Stat 20, bonus 0 and grip 10 give 10 +
     * 10 × 0.2 × 0.85 = 11.7.
     */
    private static float tuningFactor(CarModel carModel, float bonus) {
        float accelBoost = carModel.getStats().getStat(5, 2) / 100.0f + bonus;
        return carModel.tuning.grip + carModel.tuning.grip * accelBoost * 0.85f;
    }

    /**
     * Sum of three stat values as a percent, which peakPowerBoosted turns into its factor.
     */
    public static int totalBonus(CarModel carModel) {
        CarStatistics stats = carModel.getStats();
        return stats.getStat(0, 3) + stats.getStat(1, 3) + stats.getStat(6, 3);
    }

    public static int partsValue(CarModel carModel) {
        // Scales the price plus installed upgrade levels by 0.2, truncated toward zero.
        return partsValueScaled(carModel, 0.2f);
    }

    /**
     * Fitted ids with no slot found are skipped; the cast truncates, e.g. a total of 1234 at 0.2
     * gives 246.8 and returns 246.
     */
    public static int partsValueScaled(CarModel carModel, float scale) {
        int total = carModel.tuning.price;
        CarStatistics stats = carModel.getStats();
        int[] slots = stats.getFittedIds();
        for (int i = 0; i < slots.length; i++) {
            UpgradeSlot slot = stats.upgradeAt(slots[i]);
            if (slot != null) {
                total += slot.getPrice();
            }
        }
        return (int)(total * scale);
    }

    /**
     * bonus is a percent, e.g. 25 gives factor 1.25. Returns 0 when there are no torque points.
     */
    public static int peakPower(CarModel carModel, float bonus) {
        float tuningBonus = (100.0f + bonus) / 100.0f;
        float max = 0.0f;
        TruckSpec spec = carModel.tuning;
        int length = spec.torqueCurve.length;
        for (int i = 0; i < length; i++) {
            GridPoint gp = spec.torqueCurve[i];
            float watts = power(gp.row, gp.col, tuningBonus, spec);
            // power multiplies by handling, so this division cancels it.
            float adjusted = watts / spec.handling;
            if (adjusted > max) {
                max = adjusted;
            }
        }
        // Truncated to int, so a peak of 31400.7 returns 31400.
        return (int)max;
    }

    public static int peakPowerBoosted(CarModel carModel) {
        float max = 0.0f;
        TruckSpec spec = carModel.tuning;
        int length = spec.torqueCurve.length;
        for (int i = 0; i < length; i++) {
            GridPoint gp = spec.torqueCurve[i];
            // Same as peakPower, but the percent comes from totalBonus.
            float watts = power(gp.row, gp.col, (100.0f + totalBonus(carModel)) / 100.0f, spec);
            float adjusted = watts / spec.handling;
            if (adjusted > max) {
                max = adjusted;
            }
        }
        return (int)max;
    }

    /**
     * rpm comes from a curve point's row and torque from its col; row 3000, col 100 and factor 1
     * give 100 × 3000 / 60 × 6.28 = 31400 before the handling multiply.
     */
    private static float power(float rpm, float torque, float bonusFactor, TruckSpec spec) {
        return torque * rpm / 60.0f * 6.28f * bonusFactor * spec.handling;
    }

    public static boolean hasActiveBooster(CarModel carModel) {
        // Tier 20 reports no booster whatever slots are fitted.
        if (carModel.tuning.tier == 20) {
            return false;
        }
        Vector slots = carModel.getStats().getUpgradeSlots();
        int size = slots.size();
        for (int i = 0; i < size; i++) {
            UpgradeSlot slot = (UpgradeSlot)slots.elementAt(i);
            // Unit 3, fitted and tier 0 must all hold.
            if (slot.getUnit() == 3 && slot.isFitted() && slot.getTier() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only stages 1 and 6 carry a bonus; the stat is read as a percent, so 15 gives 0.15, and any
     * other stage gives 0.
     */
    public static float bonusForStage(CarModel carModel, int stage) {
        switch (stage) {
            case 1:
                return carModel.getStats().getStat(1, 3) / 100.0f;
            case 6:
                return carModel.getStats().getStat(6, 3) / 100.0f;
            default:
                return 0.0f;
        }
    }
}
