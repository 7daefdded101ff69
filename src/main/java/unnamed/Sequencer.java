package unnamed;

/**
 * Only source, offset, scale and the timing and frame state are reset here; gain, width, height, y
 * and angle keep their values.
 */
public class Sequencer {

	private CarModel source;

	GridPoint[] frames;
	int frameCount;
	float t;
	float duration;
	int index;
	int lastFrame;

	private float[] samples;
	float gain = 1f;
	float offset = 0f;
	float scale = 1f;

	float width;
	float height;

	float y;
	float vy;

	float vx;
	float lastVx;

	float angle;

	boolean finished;

	/** Nitro burn time in ms. */
	int x;

	public final void setSamples( float[] samples ) {
		this.samples = (float[]) ArrayUtils.cloneFloatArray( samples );
	}

	public final float[] getSamples() {
		return samples;
	}

	public final void reset() {
		source = null;
		index = 0;
		finished = false;
		frames = null;
		t = 0f;
		lastVx = vy = vx = 0f;
		lastFrame = 0;
		offset = 0f;
		scale = 1f;
		duration = 0f;
		samples = null;
	}

	/**
	 * Needs source set and at least one upgrade; with none, reading the last frame throws.
	 */
	public final void buildFrames( float pixelsPerDistance ) {
		final TruckSpec data = source.tuning;

		frames = new GridPoint[ data.upgrades.length ];
		// one frame per torque point, its torque scaled by pixelsPerDistance
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new GridPoint( data.upgrades[i].row, (int) ( data.upgrades[i].col * pixelsPerDistance ) );
		}

		lastFrame = frames[frames.length - 1].row - 1;
		// row / 60 is integer division: a row of 150 gives 2 before the multiply.
		duration = frames[frames.length - 1].row / 60 * data.wheelCircumference;
	}

	public void setSource( CarModel source ) {
		this.source = source;
		offset = 0f;
	}

}
