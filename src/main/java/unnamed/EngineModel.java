/*
 * Simulates one car's straight-line run in millisecond steps. A Sequencer spec supplies the torque
 * curve, gear ratios and constants, while a CarState holds the run values that advance and update
 * rewrite and that the two ActionHandlers read on each step. setLaunch resets the state and picks
 * the start rpm and shift mode, then advance or advanceTo integrate grip, speed, rpm and position.
 * Upshifts pass through a timed two-call engageGear cycle, and gearListener hears when a shift
 * starts and when nitro fires.
 */
package unnamed;

public class EngineModel {

    protected final CarState state;
    public Sequencer spec;

    /**
     * Zero means not yet computed; resetState clears it so findPeakRpm rescans after each reset.
     */
    private int cachedPeakRpm;
    /**
     * Applied once per advance, after grip and rpm are set and before grip is capped by
     * state.wear; DEFAULT marks manual shifting.
     */
    private transient ActionHandler shiftRule;
    /**
     * Applied at the end of update, and twice in advance: before the forces are computed and at
     * the end of the step.
     */
    private transient ActionHandler stepHandler;
    /**
     * Counts the fireNitro calls that succeeded since the last resetState.
     */
    private int gearIndex;
    /**
     * Gets onMessage when a shift starts and onResult when nitro fires.
     */
    public EventListener gearListener;

    public boolean handleAction(int action) {
        switch (action) {
        case 0:
            return fireNitro();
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
        // Example: torque 100 at rpm 955.414 gives 1.0. Both callers here pass state.rpm, which
        // setRpm clamps from 800 up, so the divisor is not zero.
        return 9.55414f * torque / rpm;
    }

    public float calcSlipTorque(float rpm, float torque, int gear) {
        // Converts engine rpm to road speed through the gear's ratio, finalDrive and wheel
        // circumference: rpm 6000, ratio 3, finalDrive 4 and wheelDiameter 0.6 give 6000 / 3 / 4 /
        // 60 = 8.33 turns a second times 1.885 = 15.71. gear must be a valid index into
        // getSamples.
        float wheelSpeed = rpm / this.getSamples()[gear] / this.spec.finalDrive / 60.0f * 3.1415927f * this.spec.wheelDiameter;
        // Output is zero once wheelSpeed is at or below grip and rpm is at or above revLimit.
        boolean surge = wheelSpeed <= this.state.grip && rpm >= this.spec.revLimit;
        return surge ? 0.0f : (torque / wheelSpeed / this.spec.mass);
    }

    public float torqueAt(float rpm) {
        // No drive torque reaches the wheels while a shift is in progress.
        if (this.state.shifting) {
            return 0.0f;
        }
        float torque = 0.0f;
        GridPoint[] points = this.spec.torqueCurve;
        int count = points.length;
        int i = 0;
        // Scans the curve, which must be sorted by ascending row, for the first point above rpm;
        // when rpm is at or past the last row, or the curve is empty, torque stays 0.
        while (i < count) {
            GridPoint point = points[i];
            if (point.row > rpm) {
                // interpolate between the neighbouring curve points
                if (i == 0) {
                    torque = this.torqueAtRpm(rpm, points[0].col);
                } else {
                    GridPoint previous = points[i - 1];
                    float torque0 = this.torqueAtRpm(rpm, previous.col);
                    float torque1 = this.torqueAtRpm(rpm, point.col) - torque0;
                    int rowDiff = point.row - previous.row;
                    // Linear blend of the two neighbours, each run through torqueAtRpm at the
                    // current rpm: rows 2000 and 4000 giving 50 and 70 at rpm 3000 yield 50 + 20 *
                    // 1000 / 2000 = 60.
                    torque = torque0 + torque1 * (rpm - previous.row) / rowDiff;
                }
                break;
            }
            ++i;
        }
        // getTorqueFactor is 0 in this class, so the result is 0 unless a subclass overrides it.
        return torque * this.getTorqueFactor();
    }

    public float getRedline() {
        return this.spec.tractionLimit;
    }

    /**
     * Leaves spec null; a subclass must set it before calling anything that reads spec.
     */
    protected EngineModel() {
        this.state = new CarState();
        this.gearListener = EventListener.DEFAULT_HANDLER;
        this.shiftRule = ActionHandler.DEFAULT;
        this.stepHandler = ActionHandler.DEFAULT;
        this.gearIndex = 0;
    }

    public EngineModel(Sequencer sequencer) {
        this.state = new CarState();
        this.shiftRule = ActionHandler.DEFAULT;
        this.stepHandler = ActionHandler.DEFAULT;
        this.gearIndex = 0;
        this.gearListener = EventListener.DEFAULT_HANDLER;
        this.spec = sequencer;
    }

    public void setStepHandler(ActionHandler actionHandler) {
        // Null maps to DEFAULT.
        this.stepHandler = actionHandler != null ? actionHandler : ActionHandler.DEFAULT;
    }

    public void setShiftRule(ActionHandler actionHandler) {
        // Null maps to DEFAULT, which isAutomatic relies on.
        this.shiftRule = actionHandler != null ? actionHandler : ActionHandler.DEFAULT;
    }

    public void setSamples(float[] ratios) {
        this.spec.setGearRatios(ratios);
    }

    public float[] getSamples() {
        return this.spec.getGearRatios();
    }

    public void setLaunch(boolean automatic) {
        this.resetState();
        this.setShiftRule(automatic ? SpeedLimitRule.INSTANCE : null);
        // Automatic runs start at the curve row with the best gear-0 thrust, and manual runs start
        // at the curve's first row; setRpm clamps both.
        this.setRpm(automatic ? (float)this.findPeakRpm() : (float)this.spec.torqueCurve[0].row);
    }

    protected void resetState() {
        this.state.time = 0;
        this.state.speed = 0.0f;
        this.state.position = 0.0f;
        this.state.grip = 0.0f;
        this.state.rpm = 0.0f;
        this.state.gear = 0;
        this.state.shifting = false;
        this.state.shiftTime = 0;
        this.state.slipping = false;
        this.state.steer = 0.0f;
        this.state.brake = 0.0f;
        this.state.nitroOn = false;
        this.state.nitroTime = 0;
        this.state.heat = 0.0f;
        this.state.wear = 0.0f;
        this.cachedPeakRpm = 0;
        this.setRpm(0.0f);
        // Null maps to DEFAULT, so a run is manual after a reset until setLaunch(true).
        this.setShiftRule(null);
        this.gearIndex = 0;
    }

    public boolean fireNitro() {
        if (this.spec.finished) {
            this.state.nitroOn = true;
            this.state.nitroTime = 0;
            ++this.gearIndex;
            // Called after the state change, so the listener already sees nitro on.
            this.gearListener.onResult(this);
            return true;
        } else {
            return false;
        }
    }

    protected float getTorqueFactor() {
        return 0.0f;
    }

    float torqueAtRpm(float rpm, float torque) {
        // Nitro shifts the torque before scaling it: 100 with nitroOffset 20 and nitroFactor 1.5
        // becomes 180.
        if (this.state.nitroOn) {
            torque = (torque + this.spec.nitroOffset) * this.spec.nitroFactor;
        }
        // With rpm 3000 and width 1, that 180 becomes 180 * 50 * 6.28 = 56520.
        return torque * rpm / 60000.0f * 1000.0f * 6.28f * this.spec.width;
    }

    public int findPeakRpm() {
        // A zero cache counts as empty, so a curve whose best thrust is 0 is rescanned on every
        // call.
        if (this.cachedPeakRpm != 0) {
            return this.cachedPeakRpm;
        }
        int peakRpm = 0;
        int peakThrust = 0;
        GridPoint[] points = this.spec.torqueCurve;
        int i = 0;
        while (i < points.length) {
            float torque = this.torqueAtRpm(points[i].row, points[i].col);
            float force = this.spec.finalDrive * this.spec.getGearRatios()[this.state.gear] * this.calcRpmRatio(this.state.rpm, torque) * 2.0f;
            int thrust = (int)this.calcSlipTorque(points[i].row, torque, 0);
            float share = force / this.getRedline();
            if (share < 1.0f) {
                thrust = (int)(thrust * share);
            }
            // Only a strictly greater thrust replaces the best, so among equal thrusts the
            // earliest row wins.
            if (peakThrust < thrust) {
                peakRpm = points[i].row;
                peakThrust = thrust;
            }
            ++i;
        }
        this.cachedPeakRpm = peakRpm;
        return peakRpm;
    }

    protected void integrateAngle(float deltaTime) {
        this.state.position += this.state.speed * deltaTime / 1000.0f;
    }

    public void update(float deltaTime, int drag) {
        float previousGrip = this.state.grip;
        // Drag lowers grip: drag 1000 with mass 1000 over 1000 ms takes off 1000 / 5000 = 0.2.
        this.state.grip += -drag / (this.spec.mass * 5.0f) * deltaTime / 1000.0f;
        // rpm is derived from grip before grip is clamped at 0, so a negative grip gives a
        // negative rpm that setRpm raises to 800.
        this.setRpm(this.state.grip / this.spec.wheelDiameter / 3.1415927f * 60.0f * this.spec.finalDrive * this.getSamples()[this.state.gear]);
        if (this.state.grip < 0.0f) {
            this.state.grip = 0.0f;
        }
        // Integer threshold: revLimit 7000 gives a down-shift below 4666.
        if (this.state.gear > 0 && this.state.rpm < (this.spec.revLimit << 1) / 3) {
            this.shiftDown();
        }
        this.state.position += this.state.speed * deltaTime / 1000.0f;
        this.state.speed += this.state.grip - previousGrip;
        if (this.state.speed < 1.0f) {
            this.state.speed = 0.0f;
        }
        this.stepHandler.apply(this.state, this.spec, this);

    }

    public void advance(int deltaTime, int limit) {
        this.state.time += deltaTime;
        float previousPosition = this.state.position;
        this.state.position += this.state.speed * deltaTime / 1000.0f;
        // trim the elapsed time to the moment the limit was crossed
        if (this.state.position > limit) {
            // Pulls time back to the moment position crossed limit: after a 4 ms step from 95 to
            // 105 with limit 100, time 1004 becomes 1004 + 0.5 * 4 - 4 = 1002.
            this.state.time = (int)(this.state.time + (limit - previousPosition) / (this.state.position - previousPosition) * deltaTime - deltaTime);
        }
        if (this.state.shifting) {
            if (this.state.shiftTime >= this.getShiftTime()) {
                this.engageGear();
            } else {
                this.state.shiftTime += deltaTime;
            }
        }
        this.stepHandler.apply(this.state, this.spec, this);
        float rollingResistance = 0.014f * (this.spec.mass - this.getExtraLoss()) * 9.8f * this.state.grip;
        float resistance = 0.6f * this.spec.dragFactor * (this.state.grip * this.state.grip * this.state.grip) + rollingResistance;
        float netForce = this.calcSlipTorque(this.state.rpm, this.torqueAt(this.state.rpm) - resistance, this.state.gear);
        this.state.steer = netForce;
        this.state.brake = resistance;
        // grip becomes the speed this step would reach, a target that speed moves toward further
        // down.
        this.state.grip = this.state.speed + netForce * deltaTime / 1000.0f;
        this.state.heat = 1.0f - this.getIdleFactor();
        float heat = this.state.heat;
        float wheelRpm;
        // While shifting, rpm falls by revLimit / 1.2 for every 8000 ms; otherwise it jumps up to
        // the wheel rpm or decays toward a lower one, as 5000 toward 4000 over 4 ms with heat 1
        // gives 5000 - 1000 * 0.004 = 4996.
        this.setRpm(this.state.shifting ? this.state.rpm - this.spec.revLimit / 1.2f * deltaTime / 8000.0f
                : (wheelRpm = this.state.grip * this.getSamples()[this.state.gear] * this.spec.finalDrive * 60.0f / (3.1415927f * this.spec.wheelDiameter)) < this.state.rpm
                ? this.state.rpm - (this.state.rpm - wheelRpm) * deltaTime / 1000.0f * heat : wheelRpm);
        this.state.wear = this.spec.duration / this.getSamples()[this.state.gear] / this.spec.finalDrive;
        this.shiftRule.apply(this.state, this.spec, this);
        if (this.state.grip > this.state.wear) {
            this.state.grip = this.state.wear;
        }
        // Above 0.9 heat, speed takes the full target; otherwise it moves only the heat fraction
        // of the gap and the car is marked slipping.
        boolean gripping = this.state.heat > 0.9f;
        if (gripping) {
            this.state.speed += this.state.grip - this.state.speed;
        } else {
            this.state.speed += (this.state.grip - this.state.speed) * this.state.heat;
        }
        this.state.slipping = !gripping;
        // nitroOn ends once nitroTime, summed over steps, reaches spec.nitroTime.
        if (this.state.nitroOn && (this.state.nitroTime += deltaTime) >= this.spec.nitroTime) {
            this.state.nitroOn = false;
        }
        this.stepHandler.apply(this.state, this.spec, this);
    }

    protected float getShiftTime() {
        return this.spec.baseShiftTime + this.spec.partsShiftTime;
    }

    protected float getIdleFactor() {
        // No idle loss while grip is not above speed; otherwise efficiency 0.4 gives 0.6, and
        // efficiency 1 or more gives 0.
        return this.state.grip <= this.state.speed ? 0.0f : Math.max(0.0f, 1.0f - this.getEfficiency());
    }

    public float getEfficiency() {
        float force = this.spec.finalDrive * this.getSamples()[this.state.gear] * this.calcRpmRatio(this.state.rpm, this.torqueAt(this.state.rpm)) * 2.0f;
        // With zero torque the force is 0, so a positive getRedline gives infinity, which
        // getIdleFactor turns into 0 and advance into heat 1.
        return this.getRedline() / force;
    }

    protected float getExtraLoss() {
        return 0.0f;
    }

    public boolean canShiftUp() {
        return this.state.shiftTime == 0 && this.state.gear < this.getSamples().length - 1;
    }

    /**
     * The first call starts a shift and notifies onMessage once. advance then adds each step to
     * state.shiftTime, and the call made once it reaches getShiftTime moves up one gear.
     */
    public void engageGear() {
        if (this.state.shiftTime < this.getShiftTime()) {
            if (!this.state.shifting) {
                this.gearListener.onMessage(this);
            }
            this.state.shifting = true;
        } else {
            this.state.shifting = false;
            this.state.shiftTime = 0;
            if (this.state.gear < this.getSamples().length - 1) {
                // rpm scales with the ratio change, so 6000 going from ratio 3.0 to 2.0 becomes
                // 4000; in top gear the shift ends with no gear change.
                this.setRpm(this.state.rpm * this.getSamples()[this.state.gear + 1] / this.getSamples()[this.state.gear]);
                ++this.state.gear;
            }
        }
    }

    public void shiftDown() {
        if (this.state.gear > 0) {
            // Takes effect at once with no shift time: 4000 going from ratio 2.0 to 3.0 becomes
            // 6000, then clamped below revLimit; in gear 0 nothing happens.
            this.setRpm(this.state.rpm * this.getSamples()[this.state.gear - 1] / this.getSamples()[this.state.gear]);
            --this.state.gear;
        }
    }

    public int getTicks() {
        return this.state.time;
    }

    public float getVelocity() {
        return this.state.speed;
    }

    /**
     * Steps 4 at a time and returns only once position reaches limit, so the car must keep moving.
     */
    public int advanceTo(int limit) {
        while (this.state.position < limit) {
            this.advance(4, limit);
        }
        return this.getTicks();
    }

    public int getGear() {
        return this.state.gear;
    }

    public float getRpm() {
        return this.state.rpm;
    }

    /**
     * Clamped to 800 .. revLimit - 1, so resetState's setRpm(0) leaves 800.
     */
    public void setRpm(float rpm) {
        this.state.rpm = MathUtil.clamp(rpm, 800.0f, this.spec.revLimit - 1);
    }

    public boolean isAutomatic() {
        return this.shiftRule != ActionHandler.DEFAULT;
    }

    public float getPosition() {
        return this.state.position;
    }

}
