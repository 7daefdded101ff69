package unnamed;

/**
 * Engine speed lives in state.mass, position in state.accel and elapsed time in state.type.
 * state.rpm counts shift time, not engine speed.
 */
public class EngineModel {

    protected final CarState state;
    public Sequencer spec;

    private int cachedPeakRpm;
    private transient ActionHandler clutchMode;
    private transient ActionHandler gearboxMode;
    private int gearIndex;
    public EventListener gearListener;

    public boolean handleAction(int action) {
        switch (action) {
        case 0:
            return shiftUp();
        case 1:
            shiftDown();
            break;
        case 2:
            engageGear();
            break;
        }
        return true;
    }

    public float calcRpmRatio(float rpm, float torque) {
        return 9.55414f * torque / rpm;
    }

    public float calcSlipTorque(float rpm, float torque, int gear) {
        float w = rpm / this.getSamples()[gear] / this.spec.t / 60.0f * 3.1415927f * this.spec.height;
        // Output is zero once w is at or below grip and rpm is at or above lastFrame.
        boolean surge = w <= this.state.grip && rpm >= this.spec.lastFrame;
        return surge ? 0.0f : (torque / w / this.spec.y);
    }

    /**
     * Needs frames sorted by ascending row. Below the first row the first point is used. At or
     * above the last row no match is found and torque stays 0. The result is also 0 while a shift
     * is in progress.
     */
    public float torqueAt(float rpm) {
        if (this.state.turboOn) {
            return 0.0f;
        }
        float torque = 0.0f;
        GridPoint[] arrgridPoint = this.spec.frames;
        int n = arrgridPoint.length;
        int n2 = 0;
        while (n2 < n) {
            GridPoint gridPoint = arrgridPoint[n2];
            if (gridPoint.row > rpm) {
                // interpolate between the neighbouring curve points
                if (n2 == 0) {
                    torque = this.torqueAtRpm(rpm, arrgridPoint[0].col);
                } else {
                    GridPoint gridPoint2 = arrgridPoint[n2 - 1];
                    float torque0 = this.torqueAtRpm(rpm, gridPoint2.col);
                    float torque1 = this.torqueAtRpm(rpm, gridPoint.col) - torque0;
                    int rowDiff = gridPoint.row - gridPoint2.row;
                    // Linear blend: rows 2000 and 4000 at rpm 3000 give the midpoint of the two
                    // torques.
                    torque = torque0 + torque1 * (rpm - (float)gridPoint2.row) / (float)rowDiff;
                }
                break;
            }
            ++n2;
        }
        // getTorqueFactor returns 0 in this class, so only a subclass that overrides it gets
        // non-zero torque.
        return torque * this.getTorqueFactor();
    }

    public float getRedline() {
        return this.spec.vx;
    }

    /**
     * Leaves spec null, so it must be set before any method that reads it.
     */
    protected EngineModel() {
        this.state = new CarState();
        this.gearListener = EventListener.DEFAULT_HANDLER;
        this.clutchMode = ActionHandler.DEFAULT;
        this.gearboxMode = ActionHandler.DEFAULT;
        this.gearIndex = 0;
    }

    public EngineModel(Sequencer sequencer) {
        this.state = new CarState();
        this.clutchMode = ActionHandler.DEFAULT;
        this.gearboxMode = ActionHandler.DEFAULT;
        this.gearIndex = 0;
        this.gearListener = EventListener.DEFAULT_HANDLER;
        this.spec = sequencer;
    }

    public void setGearboxMode(ActionHandler actionHandler) {
        // Null maps to DEFAULT, which hasClutch relies on.
        this.gearboxMode = actionHandler != null ? actionHandler : ActionHandler.DEFAULT;
    }

    public void setClutchMode(ActionHandler actionHandler) {
        this.clutchMode = actionHandler != null ? actionHandler : ActionHandler.DEFAULT;
    }

    public void setSamples(float[] arrf) {
        this.spec.setSamples(arrf);
    }

    public float[] getSamples() {
        return this.spec.getSamples();
    }

    public void setLaunch(boolean bl) {
        this.resetState();
        this.setClutchMode(bl ? SpeedLimitRule.INSTANCE : null);
        // A launch starts at the peak rpm; otherwise rpm starts at the first curve row, subject to
        // the clamp.
        this.setRpm(bl ? (float)this.findPeakRpm() : (float)this.spec.frames[0].row);
    }

    protected void resetState() {
        this.state.type = 0;
        this.state.speed = 0.0f;
        this.state.accel = 0.0f;
        this.state.grip = 0.0f;
        this.state.mass = 0.0f;
        this.state.gear = 0;
        this.state.turboOn = false;
        this.state.rpm = 0;
        this.state.nitrousOn = false;
        this.state.steer = 0.0f;
        this.state.brake = 0.0f;
        this.state.clutchOn = false;
        this.state.lap = 0;
        this.state.heat = 0.0f;
        this.state.wear = 0.0f;
        this.cachedPeakRpm = 0;
        this.setRpm(0.0f);
        this.setClutchMode(null);
        this.gearIndex = 0;
    }

    /**
     * Acts only when spec.finished. handleAction passes this result on, while its other actions
     * always return true.
     */
    public boolean shiftUp() {
        if (this.spec.finished) {
            this.state.clutchOn = true;
            this.state.lap = 0;
            ++this.gearIndex;
            this.gearListener.onResult(this);
            return true;
        } else {
            return false;
        }
    }

    protected float getTorqueFactor() {
        return 0.0f;
    }

    float torqueAtRpm(float rpm, float f2) {
        if (this.state.clutchOn) {
            f2 = (f2 + this.spec.offset) * this.spec.scale;
        }
        // Example: rpm 3000, col 1 and width 1 give 3000 / 60000 * 1000 * 6.28 = 314.
        return f2 * rpm / 60000.0f * 1000.0f * 6.28f * this.spec.width;
    }

    public int findPeakRpm() {
        // 0 means "not computed", so a peak of 0 is recomputed on every call. resetState clears
        // the cache.
        if (this.cachedPeakRpm != 0) {
            return this.cachedPeakRpm;
        }
        int n = 0;
        int n2 = 0;
        GridPoint[] arrgridPoint = this.spec.frames;
        int n3 = 0;
        while (n3 < arrgridPoint.length) {
            float f2 = this.torqueAtRpm(arrgridPoint[n3].row, arrgridPoint[n3].col);
            float f3 = this.spec.t * this.spec.getSamples()[this.state.gear] * this.calcRpmRatio(this.state.mass, f2) * 2.0f;
            int n4 = (int)this.calcSlipTorque((float)arrgridPoint[n3].row, f2, 0);
            float f4 = f3 / this.getRedline();
            if (f4 < 1.0f) {
                n4 = (int)((float)n4 * f4);
            }
            if (n2 < n4) {
                n = arrgridPoint[n3].row;
                n2 = n4;
            }
            ++n3;
        }
        this.cachedPeakRpm = n;
        return n;
    }

    protected void integrateAngle(float f2) {
        this.state.accel += this.state.speed * f2 / 1000.0f;
    }

    public void update(float f2, int n) {
        float f3 = this.state.grip;
        this.state.grip += -n / (this.spec.y * 5.0f) * f2 / 1000.0f;
        this.setRpm(this.state.grip / this.spec.height / 3.1415927f * 60.0f * this.spec.t * this.getSamples()[this.state.gear]);
        if (this.state.grip < 0.0f) {
            this.state.grip = 0.0f;
        }
        // Integer threshold: lastFrame 7000 gives a down-shift below 4666.
        if (this.state.gear > 0 && this.state.mass < (this.spec.lastFrame << 1) / 3) {
            this.shiftDown();
        }
        this.state.accel += this.state.speed * f2 / 1000.0f;
        this.state.speed += this.state.grip - f3;
        // Speeds under 1 snap to 0.
        if (this.state.speed < 1.0f) {
            this.state.speed = 0.0f;
        }
        this.gearboxMode.apply(this.state, this.spec, this);

    }

    public void advance(int dwTime, int maxLength) {
        this.state.type += dwTime;
        int limit = maxLength;
        float f2 = this.state.accel;
        this.state.accel += this.state.speed * (float)(dwTime) / 1000.0f;
        // trim the elapsed time to the moment the limit was crossed
        if (this.state.accel > (float)(limit)) {
            // Trims the last step to the crossing point: previous 95, new 105, limit 100 and step
            // 4 give half the step, so 2 is taken off.
            this.state.type = (int)((float)this.state.type + ((float)(limit) - f2) / (this.state.accel - f2) * (float)(dwTime) - (float)(dwTime));
        }
        if (this.state.turboOn) {
            if (this.state.rpm >= this.getShiftTime()) {
                this.engageGear();
            } else {
                CarState carState = this.state;
                carState.rpm+=dwTime;
            }
        }
        this.gearboxMode.apply(this.state, this.spec, this);
        float f3 = 0.014f * (this.spec.y - this.getExtraLoss()) * 9.8f * this.state.grip;
        float f4 = 0.6f * this.spec.gain * (this.state.grip * this.state.grip * this.state.grip) + f3;
        float f5 = this.calcSlipTorque(this.state.mass, this.torqueAt(this.state.mass) - f4, this.state.gear);
        this.state.steer = f5;
        this.state.brake = f4;
        this.state.grip = this.state.speed + f5 * (float)(dwTime) / 1000.0f;
        this.state.heat = 1.0f - this.getIdleFactor();
        float f6 = this.state.heat;
        float f7;
        this.setRpm(this.state.turboOn ? this.state.mass - this.spec.lastFrame / 1.2f * (float)(dwTime) / 8000.0f
                : (f7 = this.state.grip * this.getSamples()[this.state.gear] * this.spec.t * 60.0f / (3.1415927f * this.spec.height)) < this.state.mass
                ? this.state.mass - (this.state.mass - f7) * (float)(dwTime) / 1000.0f * f6 : f7);
        this.state.wear = this.spec.duration / this.getSamples()[this.state.gear] / this.spec.t;
        this.clutchMode.apply(this.state, this.spec, this);
        if (this.state.grip > this.state.wear) {
            this.state.grip = this.state.wear;
        }
        // Above 0.9 the speed jumps straight to grip; otherwise it closes the gap by the heat
        // fraction.
        boolean bl = this.state.heat > 0.9f;
        if (bl) {
            this.state.speed += this.state.grip - this.state.speed;
        } else {
            this.state.speed += (this.state.grip - this.state.speed) * this.state.heat;
        }
        this.state.nitrousOn = !bl;
        // clutchOn ends once lap, summed over steps, reaches spec.x.
        if (this.state.clutchOn && (this.state.lap += dwTime) >= this.spec.x) {
            this.state.clutchOn = false;
        }
        this.gearboxMode.apply(this.state, this.spec, this);
    }

    protected float getShiftTime() {
        return this.spec.frameCount + this.spec.index;
    }

    protected float getIdleFactor() {
        return this.state.grip <= this.state.speed ? 0.0f : Math.max(0.0f, 1.0f - this.getEfficiency());
    }

    public float getEfficiency() {
        float f2 = this.spec.t * this.getSamples()[this.state.gear] * this.calcRpmRatio(this.state.mass, this.torqueAt(this.state.mass)) * 2.0f;
        return this.getRedline() / f2;
    }

    protected float getExtraLoss() {
        return 0.0f;
    }

    /**
     * Only while no shift timing is running and below the top gear.
     */
    public boolean canShiftUp() {
        return this.state.rpm == 0 && this.state.gear < this.getSamples().length - 1;
    }

    /**
     * The first call starts a shift and notifies onMessage once. advance then adds each step to
     * state.rpm, and the call made once it reaches getShiftTime moves up one gear.
     */
    public void engageGear() {
        if (this.state.rpm < this.getShiftTime()) {
            if (!this.state.turboOn) {
                this.gearListener.onMessage(this);
            }
            this.state.turboOn = true;
        } else {
            this.state.turboOn = false;
            this.state.rpm = 0;
            if (this.state.gear < this.getSamples().length - 1) {
                // Keeps road speed across the shift: 6000 rpm going from ratio 3.0 to 2.0 gives
                // 4000.
                this.setRpm(this.state.mass * this.getSamples()[this.state.gear + 1] / this.getSamples()[this.state.gear]);
                ++this.state.gear;
            }
        }
    }

    public void shiftDown() {
        if (this.state.gear > 0) {
            // 3000 rpm going from ratio 2.0 to 3.0 gives 4500, subject to the clamp.
            this.setRpm(this.state.mass * this.getSamples()[this.state.gear - 1] / this.getSamples()[this.state.gear]);
            --this.state.gear;
        }
    }

    public int getTicks() {
        return this.state.type;
    }

    public float getVelocity() {
        return this.state.speed;
    }

    /**
     * Steps 4 at a time and returns only once position reaches n, so the car must keep moving.
     */
    public int advanceTo(int n) {
        while (this.state.accel < (float)n) {
            this.advance(4, n);
        }
        return this.getTicks();
    }

    public int getGear() {
        return this.state.gear;
    }

    public float getRpm() {
        return this.state.mass;
    }

    /**
     * Clamped to 800 .. lastFrame - 1, so resetState's setRpm(0) leaves 800.
     */
    public void setRpm(float f2) {
        this.state.mass = MathUtil.clamp(f2, 800.0f, this.spec.lastFrame - 1);
    }

    public boolean hasClutch() {
        return this.clutchMode != ActionHandler.DEFAULT;
    }

    public float getPosition() {
        return this.state.accel;
    }

}
