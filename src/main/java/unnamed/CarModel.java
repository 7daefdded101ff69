/*
 * Drivetrain model built on EngineModel. applySpec copies a TruckSpec's final drive, gear ratios
 * and parts into the inherited spec, the samples and a CarStatistics, then applyTuning hands this
 * model to the spec. Two multipliers that start at 1.0 adjust results: handlingBoost scales
 * torqueAtRpm and accelBoost scales getEfficiency. The add methods raise them additively and
 * resetBoosts restores them. getCarId, getBodyType and getMaxLevel read the tuning field, so it
 * must be set, as applySpec does, before they are called.
 */
package unnamed;

public class CarModel extends EngineModel
{
    public TruckSpec tuning;

    // inner state
    protected float nitroScale = 1.0F;
    /**
     * Final and created in the constructor; applySpec resets it and reloads it for each new spec.
     */
    protected final CarStatistics stats;
    /**
     * Multiplier in getEfficiency; it grows through addAccelBoost and returns to 1.0 through
     * resetBoosts.
     */
    private float accelBoost = 1.0F;
    /**
     * Multiplier applied to every torqueAtRpm result.
     */
    private float handlingBoost = 1.0F;

    // methods
    public final int getLevelIndex()
    {
        int index;
        // The index is the max level minus one, capped at 10. For example, max level 4 gives 3 and
        // max level 15 gives 10, while max level 0 gives -1.
        if((index = this.getMaxLevel() - 1) >= 10) index = 10;

        return index;
    }

    public final float getFinalDrive()
    {
        return this.spec.finalDrive;
    }

    public final void setFinalDrive(float finalDrive)
    {
        this.spec.finalDrive = finalDrive;
    }

    protected final float getExtraLoss()
    {
        return 1.0F;
    }

    public final float getNitroScale()
    {
        return this.nitroScale;
    }

    public final void setNitroScale(float nitroScale)
    {
        this.nitroScale = nitroScale;
    }

    public final void addAccelBoost(float amount)
    {
        // Boosts add up rather than compound: two boosts of 0.25 give 1.5, not 1.5625.
        this.accelBoost = this.accelBoost + amount;
    }

    public final void addHandlingBoost(float amount)
    {
        this.handlingBoost = this.handlingBoost + amount;
    }

    public final void resetBoosts()
    {
        this.accelBoost = 1.0F;
        this.handlingBoost = 1.0F;
    }

    /**
     * Stats are reset before loading so parts from a previous spec do not accumulate. applyTuning
     * runs last, after the final drive and ratios are set.
     */
    public final void applySpec(TruckSpec tuning)
    {
        // Stored first, because getCarId, getBodyType and getMaxLevel read this field.
        this.tuning = tuning;
        this.setFinalDrive(tuning.finalDrive);
        this.setSamples(tuning.gearRatios);
        this.stats.reset();

        this.stats.load(tuning.parts);

        this.applyTuning();
    }

    public final int getCarId()
    {
        return this.tuning.tier;
    }

    public final int getBodyType()
    {
        // Tiers 32 and 35 give 3, tiers 33 and 36 give 1, tier 34 gives 2, and every other tier
        // gives 0.
        switch(this.tuning.tier)
        {
            case 32:
            case 35:
                return 3;
            case 33:
            case 36:
                return 1;
            case 34:
                return 2;
            default:
                return 0;
        }
    }

    public CarModel()
    {
        // The base class gets its own CarPartStats, which is separate from the CarStatistics kept
        // in stats.
        super(new CarPartStats());
        this.stats = new CarStatistics();
    }

    public final boolean handleAction(int action)
    {
        // Delegates to TaskQueue.runOperation with this model and the shared
        // StageEffects.instance, and returns that call's result.
        return TaskQueue.runOperation(action, this, StageEffects.instance);
    }

    public final void applyTuning()
    {
        // Both applySpec and setLaunch call this, so the spec source is refreshed whenever the
        // spec is reloaded or a run is launched.
        this.spec.setSource(this);
    }

    /**
     * Tuning is reapplied before the base class resets the run.
     */
    public void setLaunch(boolean automatic)
    {
        this.applyTuning();
        super.setLaunch(automatic);
    }

    public final CarStatistics getStats()
    {
        return this.stats;
    }

    /**
     * At least the model's base level, more if the fitted parts give more.
     */
    public final int getMaxLevel()
    {
        return Math.max(this.tuning.baseLevel, this.stats.getLevel());
    }

    public final float getRevLimit()
    {
        return this.spec.revLimit;
    }

    final float torqueAtRpm(float rpm, float load)
    {
        // Scales the base torque by handlingBoost, so the result is unchanged at the default of
        // 1.0.
        return super.torqueAtRpm(rpm, load) * this.handlingBoost;
    }

    public final float getEfficiency()
    {
        // The divisor is final drive times the current gear's ratio times calcRpmRatio at the
        // current rpm and its torque, then doubled. For example, drive 3, ratio 2 and rpm ratio
        // 0.5 give 6.
        float divisor = this.spec.finalDrive * this.getSamples()[this.state.gear] * this.calcRpmRatio
                (this.state.rpm, this.torqueAt(this.state.rpm)) * 2.0F;
        // Continuing the example, a tractionLimit of 12 with accelBoost 1 gives 12 / 6 = 2.
        return this.getRedline() * this.accelBoost / divisor;
    }

    public final float getRedline()
    {
        return this.spec.tractionLimit;
    }

    final void setTorqueScale(float torqueScale)
    {
        this.spec.buildTorqueCurve(torqueScale);
    }

    protected final float getTorqueFactor()
    {
        return 0.88F;
    }

    /**
     * The final drive is limited to 1..5 and each ratio to 0.4..5.
     */
    public final void clampTuning()
    {
        this.spec.finalDrive = MathUtil.clamp(this.spec.finalDrive, 1.0F, 5.0F);

        int index;
        for(index = 0; index < this.getSamples().length; ++index)
        {
            this.getSamples()[index] = MathUtil.clamp(this.getSamples()[index], 0.4F, 5.0F);
        }

        // The second pass makes the ratios non-increasing by lowering any ratio above its
        // predecessor to the predecessor's value, so 3.0, 3.5, 2.0 becomes 3.0, 3.0, 2.0. It runs
        // after clamping, so every copied value stays within 0.4..5.
        for(index = 0; index < this.getSamples().length - 1; ++index)
        {
            if(this.getSamples()[index] < this.getSamples()[index + 1]) this.getSamples()[
                    index + 1] = this.getSamples()[index];
        }
    }
}
