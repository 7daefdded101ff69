/*
 * Extends the base car with tuning loaded from a listing. loadSpec copies engine heat, power and
 * gear ratios into the shared specs and gearbox, then applyTuning pushes them through specs. Boost
 * and grip are multipliers that start at 1 and feed computeRatio and computeTorque. clampTuning
 * keeps heat and ratios within range.
 */
package unnamed;

public class CarTuning extends BaseCar {
	public CarListing spec;


	protected float speedScale = 1.0F;

	private float boost = 1.0F;

	private float grip = 1.0F;

	protected final Gearbox gearbox = new Gearbox();

	/**
	 * Level minus one, capped at 10: level 5 gives 4, and level 15 gives 10.
	 */
	public final int getMaxGear() {int i;
		return (i = getLevel() - 1) < 10 ? i : 10;
	}

	public final void setEngineHeat(float heat) {
		specs.engineHeat = heat;
	}

	public final float getEngineHeat() {
		return specs.engineHeat;
	}

	protected final float getBaseScale() {
		return 1.0F;
	}

	public final float getSpeedScale() {
		return speedScale;
	}

	public final void setSpeedScale(float scale) {
		speedScale = scale;
	}

	/**
	 * Boost and grip keep adding up until resetModifiers puts both back to the neutral factor 1.
	 */
	public final void addBoost(float delta) {
		boost += delta;
	}

	public final void addGrip(float delta) {
		grip += delta;
	}

	public final void resetModifiers() {
		boost = 1.0F;
		grip = 1.0F;
	}

	/**
	 * Must run before getCarId, getBonusType or getLevel, which read spec. The gearbox is reset
	 * before loading so no old ratios remain, and applyTuning runs last so specs see the new heat
	 * and power.
	 */
	public final void loadSpec(CarListing spec) {
		this.spec = spec;
		setEngineHeat(spec.engineHeat);
		setPower(spec.power);
		gearbox.reset();
		gearbox.load(spec.gearRatios);
		applyTuning();
	}

	public final int getCarId() {
		return spec.id;
	}

	/**
	 * Car ids 32 and 35 map to 3, 33 and 36 to 1, 34 to 2, and all others to 0.
	 */
	public final int getBonusType() {
		switch (spec.id) {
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

	public CarTuning() {
		super(new TuningConfig());
	}

	public final boolean passesRating(int minRating) {
		return RatingCheck.check(minRating, this, RatingRules.DEFAULT);
	}

	public final void applyTuning() {
		specs.apply(this);
	}

	public void setActive(boolean active) {
		applyTuning();
		super.setActive(active);
	}

	public final Gearbox getGearbox() {
		return gearbox;
	}

	public final int getLevel() {int i;
		return i = Math.max(spec.level, gearbox.getCount());
	}

	public final float getWeight() {
		return specs.weight;
	}

	final float computeTorque(float speed, float rpm) {
		return super.computeTorque(speed, rpm) * grip;
	}


	public final float computeRatio() {
		float f = specs.engineHeat * getGearRatios()[state.gear] * lookup(state.rpm, curve(state.rpm)) * 2.0F;
		return getGearRatio() * boost / f;
	}

	public final float getGearRatio() {
		CarSpecs carSpecs;
		return (carSpecs = specs).gearRatio;
	}

	final void updatePower(float power) {
		specs.setPower(power);
	}

	protected final float getDamping() {
		return 0.88F;
	}

	/**
	 * The forward pass after clamping makes the ratios non-increasing and carries each drop
	 * onward: {3.0, 3.5, 2.0} becomes {3.0, 3.0, 2.0}.
	 */
	public final void clampTuning() {
		specs.engineHeat = MathUtil.clamp(specs.engineHeat, 1.0F, 5.0F);
		for (int i = 0; i < getGearRatios().length; i++)
			getGearRatios()[i] = MathUtil.clamp(getGearRatios()[i], 0.4F, 5F);

		for (int i = 0; i < getGearRatios().length - 1; i++)
			if (getGearRatios()[i] < getGearRatios()[i + 1])
				getGearRatios()[i + 1] = getGearRatios()[i];

	}
}
