package unnamed;

/**
 * The engine and chassis figures of one truck, worked out from its model and fitted parts each
 * time the tuning is applied. The final drive (t) and the gear ratios are set by the truck.
 */
public final class CarPartStats extends Sequencer {

    public final void setSource(final CarModel car) {
        super.setSource(car);
        final TruckSpec spec = car.tuning;
        final CarStatistics stats = car.getStats();
        // mass in kg, wheel diameter in m, drag area for the air resistance
        this.y = VehicleStats.totalSpeed(car);
        this.height = spec.wheelDiameter;
        this.gain = spec.dragFactor;
        this.width = 1.0F;
        // torque curve with the engine parts' bonus, then the traction limit
        this.vy = 1.0F + VehicleStats.totalBonus(car) / 100.0F;
        this.buildFrames(this.vy);
        this.vx = VehicleStats.computeForce(car);
        // shift time: the model's base plus the gearbox parts (negative is quicker)
        this.frameCount = spec.price;
        this.index = stats.getStat(2, 5);
        // nitro: burn time scaled by the tune, torque multiplier from the booster parts
        this.x = (int) ((1500 + VehicleStats.minStage(car)) * car.getSpeedScale());
        this.scale = 1.3F + (stats.getStat(3, 3) + stats.getStat(3, 6)) / 100.0F;
        this.finished = true;
    }
}
