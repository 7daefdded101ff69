/*
 * Fills the Sequencer's physics figures from a CarModel in one pass of setSource. The base class
 * takes the car first, and then each figure is computed from the truck's tuning spec, its fitted
 * parts and VehicleStats.
 */
package unnamed;

/**
 * The engine and chassis figures of one truck, worked out from its model and fitted parts each
 * time the tuning is applied. The final drive and the gear ratios are set by the truck.
 */
public final class CarPartStats extends Sequencer {

    public final void setSource(final CarModel car) {
        super.setSource(car);
        final TruckSpec spec = car.tuning;
        final CarStatistics stats = car.getStats();
        // mass in kg, wheel diameter in m, drag area for the air resistance
        this.mass = VehicleStats.totalMass(car);
        this.wheelDiameter = spec.wheelDiameter;
        this.dragFactor = spec.dragFactor;
        this.width = 1.0F;
        // torque curve with the engine parts' bonus, then the traction limit
        this.torqueScale = 1.0F + VehicleStats.totalBonus(car) / 100.0F;
        this.buildTorqueCurve(this.torqueScale);
        this.tractionLimit = VehicleStats.computeForce(car);
        // shift time: the model's base plus the gearbox parts (negative is quicker)
        this.baseShiftTime = spec.shiftTime;
        this.partsShiftTime = stats.getStat(2, 5);
        // nitro: burn time scaled by the tune, torque multiplier from the booster parts
        this.nitroTime = (int) ((1500 + VehicleStats.nitroTimeBonus(car)) * car.getNitroScale());
        // Stat sums of 10 and 5 give 1.45, and with no parts the factor stays at 1.3.
        this.nitroFactor = 1.3F + (stats.getStat(3, 3) + stats.getStat(3, 6)) / 100.0F;
        this.finished = true;
    }
}
