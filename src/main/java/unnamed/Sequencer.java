package unnamed;

/**
 * Only source, nitroOffset, nitroFactor and the timing and torque curve state are reset here;
 * dragFactor, width, wheelDiameter, mass and angle keep their values.
 */
public class Sequencer {

	private CarModel source;

	GridPoint[] torqueCurve;
	int baseShiftTime;
	float finalDrive;
	float duration;
	int partsShiftTime;
	int revLimit;

	private float[] gearRatios;
	float dragFactor = 1f;
	float nitroOffset = 0f;
	float nitroFactor = 1f;

	float width;
	float wheelDiameter;

	float mass;
	float torqueScale;

	float tractionLimit;
	float lastVx;

	float angle;

	boolean finished;

	/** Nitro burn time in ms. */
	int nitroTime;

	public final void setGearRatios( float[] gearRatios ) {
		this.gearRatios = (float[]) ArrayUtils.cloneFloatArray( gearRatios );
	}

	public final float[] getGearRatios() {
		return gearRatios;
	}

	public final void reset() {
		source = null;
		partsShiftTime = 0;
		finished = false;
		torqueCurve = null;
		finalDrive = 0f;
		lastVx = torqueScale = tractionLimit = 0f;
		revLimit = 0;
		nitroOffset = 0f;
		nitroFactor = 1f;
		duration = 0f;
		gearRatios = null;
	}

	/**
	 * Needs source set and at least one upgrade; with none, reading the last torque point throws.
	 */
	public final void buildTorqueCurve( float torqueScale ) {
		final TruckSpec data = source.tuning;

		torqueCurve = new GridPoint[ data.torqueCurve.length ];
		// one entry per torque point, its torque scaled by torqueScale
		for (int i = 0; i < torqueCurve.length; i++) {
			torqueCurve[i] = new GridPoint( data.torqueCurve[i].row, (int) ( data.torqueCurve[i].col * torqueScale ) );
		}

		revLimit = torqueCurve[torqueCurve.length - 1].row - 1;
		// row / 60 is integer division: a row of 150 gives 2 before the multiply.
		duration = torqueCurve[torqueCurve.length - 1].row / 60 * data.wheelCircumference;
	}

	public void setSource( CarModel source ) {
		this.source = source;
		nitroOffset = 0f;
	}

}
