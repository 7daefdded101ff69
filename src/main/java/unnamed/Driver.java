package unnamed;

import java.util.Vector;

/**
 * Pooled driver. obtain() takes an instance from the shared pool and tick() clears it and returns
 * it there, so an instance must not be used after tick().
 */
public final class Driver extends CarModel implements Ranker, Ticker
{
    private final GridCell bodyColors = new GridCell();
    private final GridCell diskColors = new GridCell();
    public final boolean[] flags = new boolean[7];
    private Screen2 listener = Screen2.DEFAULT;
    private int startTick = -1;
    private float factor = 0.5F;
    private float extra;
    private String label;
    /**
     * Shared by every driver. obtain() always takes the head and tick() appends, so reuse is
     * first-in, first-out.
     */
    private static Vector pool = new Vector();
    private float accumulated;
    private float acceleration;
    private float lastSpeed;
    private float maxSpeed = 0.0F;
    private int time96Kmh = -1;
    private int time160Kmh = -1;
    private float forwardAccum;
    private float idleAccum;
    private int cachedThreshold;
    private int cachedZone;
    private int[] shiftRpms;
    private Profile config;
    private long creationTime;
    private long stampTime;
    private boolean enabled = true;

    /**
     * Orders by max level, with ties broken by the model's price. The argument must be a Driver or
     * the cast throws.
     */
    public final int rank(final Object other)
    {
        Driver driver  = (Driver)other;
        int   gap  = getMaxLevel() - driver.getMaxLevel();
        if( gap == 0 ) gap = this.tuning.price - driver.tuning.price;
        return gap;
    }

    /**
     * Appends this object to the pool on every call, so call it once per obtain. Tuning is null
     * afterwards, so anything that reads tuning would throw.
     */
    public final void tick()
    {
        tuning   = null;
        label    = null;
        stats.reset();
        creationTime = 0;
        listener = Screen2.DEFAULT;
        resetState();
        resetBoosts();
        nitroScale = 1.0F;
        spec.reset();
        pool.addElement(this);
    }

    /**
     * Creates a new driver only when the pool is empty, and stamps the creation time on every
     * handout.
     */
    public static Driver obtain(int slot)
    {
        if(pool.isEmpty())
            pool.addElement(new Driver());

        Driver driver = (Driver) pool.elementAt(0)
        ;
        pool.removeElementAt(0);
        driver.creationTime = System.currentTimeMillis();
        return driver;
    }

    public final long getCreationTime()
    {
        return creationTime;
    }       

    public final void setModel(final TruckSpec spec)
    {
        this.bodyColors.setPosition(spec.bodyColor, spec.diskColor);

        // Tier 36 gets its own fixed disk colours. Every other tier gets (-1, -1). They are set
        // before applySpec(spec) runs.
        if(spec.tier == 36)
        {
            diskColors.setPosition(-50396929, -50396929);
        } else
        {
            diskColors.setPosition(-1, -1);
        }

        applySpec(spec);
    }

    public final void setCreationTime(final long creationTime)
    {
        this.creationTime = creationTime;
    }

    public final GridCell getBodyColors()
    {
        return bodyColors;
    }

    public final GridCell getDiskColors()
    {
        return diskColors;
    }

    /**
     * Acceleration is the change in state.speed per millisecond, scaled to per second. For
     * example, 10 to 10.5 over 50 ms gives 0.5 / 50 * 1000 = 10. A zero deltaTime gives an
     * infinite or NaN float rather than an exception.
     */
    public final void update(float deltaTime, final int drag)
    {
        listener.refresh();
        super.update(deltaTime, drag);
        acceleration = (state.speed - lastSpeed) / deltaTime * 1000F;
        lastSpeed = state.speed;
    }

    public final void advance(final int deltaTime, final int limit)
    {
        // Once the limit distance is reached, this delegates to advanceTo and skips all tracking
        // below.
        if (state.position >= limit) {advanceTo(deltaTime); return;}

        // The overspeed flag is captured before stepping, so a true-to-false change within this
        // step reports setVisible(false).
        boolean wasShifting = state.shifting;
        super.advance(deltaTime, limit);
        if (state.speed > maxSpeed) 
            {maxSpeed = state.speed;}

        // Records only while startTick is exactly 0. resetState sets it to -1.
        if (startTick == 0){if (state.position >= 400.0F) {startTick = state.time;}}     
        // Each tick is recorded once per reset. Times 3.6, as in getVelocity, these thresholds are
        // 96 and 160.
        if (time96Kmh == -1){if (state.speed > 26.666666F) {time96Kmh = state.time;}}     
        if (time160Kmh == -1){if (state.speed > 44.444443F) {time160Kmh = state.time;}} 

        acceleration = (state.speed - lastSpeed) / deltaTime * 1000F;        
        lastSpeed = state.speed;

        if (wasShifting) if (!state.shifting) 
            {listener.setVisible(false);} getShiftTime();
    }

    public final boolean isBroken()
    {        
        return ArrayUtils.containsTrue(true, flags);
    }

    public final void launch() 
    {setLaunch(true);}

    public final void setState(final Screen2 listener)
    {this.listener = listener;}

    public final Screen2 getState()
    {return listener;}

    public final boolean isShifting()
    {return state.shifting;}

    public final int getTime96Kmh()
    {return time96Kmh;}

    /**
     * For example, a speed of 25 returns 90.
     */
    public final float getVelocity()
    {return state.speed * 3.6F;}

    public final float getMaxSpeedKmh()
    {return maxSpeed * 3.6F;}

    public final boolean isEnabled()    
    {return enabled;}

    public final void setEnabled(final boolean enabled)
    {this.enabled = enabled;}

    public final float getFactor()
    {return factor;}

    /**
     * Time spent within 100 of the top rpm frame counts as forward, anything else as idle.
     * Accumulators reset to zero, so any overshoot is dropped.
     */
    public final void updateFactor(final float deltaTime)
    {        
        if (state.rpm >= spec.revLimit - 100) {forwardAccum += deltaTime;} 
        else {idleAccum += deltaTime;}
        // Every 500 idle units lower the factor by 0.004, never below 0.5.
        if (idleAccum > 500.0F) 
        {factor -= 0.004F;idleAccum = 0.0F;if (factor < 0.5F) 
        {factor = 0.5F;}
        }

        // Every 200 forward units raise the factor by 0.004. Above 1.0 it is pulled back by 0.01,
        // for example 0.998 to 1.002 to 0.992.
        if (forwardAccum > 200.0F)
        {factor += 0.004F;if (factor > 1.0F)
        {factor -= 0.01F;}
        forwardAccum = 0.0F;
        }
    }

    public final void moveForward(final float deltaTime)
    {
        // For example, revLimit 6000 and deltaTime 50 give 3 * 5000 * 50 / 2000 = 375. This rise
        // is not clamped.
        setRpm(state.rpm + 3.0F * ((float)spec.revLimit / 1.2F) * deltaTime / 2000F);
        updateFactor(deltaTime);
    }

    public final void moveBackward(final float deltaTime)
    {
        // Falls at half the rising rate, 187.5 for the same numbers. It is clamped between the
        // lowest rpm of the torque curve and revLimit - 1.
        setRpm(MathUtil.clamp(state.rpm - 1.5F * ((float)spec.revLimit / 1.2F) * deltaTime / 2000F, spec.torqueCurve[0].row, spec.revLimit - 1));
        updateFactor(deltaTime);  
        listener.hide();
    }   

    public final float getAccumulated()
    {return accumulated;}

    public final void addAccumulated(final float amount)
    {accumulated += amount;}

    public final float getExtra()
    {return extra;}

    public final void setExtra(float extra)
    {this.extra = extra;}

    /**
     * Tier 20 never reports overspeed.
     */
    public final void checkOverspeed()
    {
        float rpm = getRpm();      
        if (rpm > getThreshold() && !isSpecialType()) 
            {listener.show();}
    }

    /**
     * With automatic false, simulates a pooled copy for 10 seconds in 50 ms steps. shiftRpms[g]
     * holds the rpm just before gear g changed, and the last gear's entry is 8000.
     */
    public final void launch(boolean automatic)
    {
        setLaunch(automatic);
        if (!automatic) 
        {
            // Runs a copy of this driver ahead and records the rpm at which each gear change happens.
            shiftRpms = new int[getSamples().length];
            shiftRpms[shiftRpms.length - 1] = 8000;
            Driver copy = copy();
            // launch(true) keeps the copy from starting its own simulation.
            copy.launch(true);
            copy.state.time = state.time;
            copy.state.position = state.position;
            copy.state.speed = state.speed;
            copy.state.heat = state.heat;
            copy.state.grip = state.grip;
            copy.setRpm(state.rpm);
            copy.state.gear = state.gear;
            copy.enabled = enabled;
            copy.maxSpeed = maxSpeed;
            copy.state.shifting = state.shifting;
            copy.state.wear = state.wear;
            copy.acceleration = acceleration;
            copy.lastSpeed = lastSpeed;
            while (copy.getTicks() < 10000.0F) 
            {
                int rpm = (int)copy.getRpm();
                int gear = copy.getGear();
                copy.advance(50, 10000);
                if (gear != copy.getGear()) 
                {if (shiftRpms.length > gear) {shiftRpms[gear] = rpm;}
                }
            }
            // Returns the copy to the pool.
            copy.tick();
        }
    }

    /**
     * Automatic delay is 1000 - (level - 1) * 140, so level 3 gives 720. Level 1 gives 1200, or
     * 750 for tier 5. Flag 2 adds 400.
     */
    protected final float getShiftTime()
    {
        boolean boosted = flags[2];
        int index = spec.partsShiftTime;
        float delay = 0.0F;
        if (isAutomatic())
        {
            delay = 1000.0F - (getMaxLevel() - 1) * 140.0F;
            if (getMaxLevel() == 1)
            {
                delay += 200.0F;
                if (tuning.tier == 5)
                    {delay = 750.0F;}
            }
        }
        float total = delay + (boosted ? 400 : 0);
        return tuning.shiftTime + index + total;
    }

    /**
     * Top gear gives 95% of the last frame, so 6000 becomes 5700. Otherwise it is the cached
     * threshold plus 7 * (last frame count / 100), so 7000 adds 490.
     */
    public final int getLimit()
    {
        if(state.gear == getSamples().length - 1)
            return (int)((float)spec.revLimit * 0.95F);
        else
            return cachedThreshold + (spec.torqueCurve[spec.torqueCurve.length - 1].row / 100) * 7;
    }

    /**
     * Acceleration, lastSpeed, shiftRpms and both factor accumulators survive a reset.
     */
    public final void resetState()
    {
        super.resetState();
        extra = 0.0F;
        factor = 0.5F;
        // Zero forces getThreshold to recompute.
        cachedThreshold = cachedZone = 0;
        maxSpeed  = 0.0F;
        time96Kmh  = -1;
        time160Kmh  = -1;
        startTick    = -1;
        accumulated  = 0.0F;
    }

    public final boolean fireNitro()
    {
        if(super.fireNitro())
        {
            // Nitro fired at time zero is not reported.
            if(state.time > 0.0F)               
            {listener.setVisible(true);}
            return true;
        } else    
        {return false;}
    }

    /**
     * Top gear is always 0. getThreshold runs before getLimit so that cachedThreshold is filled
     * first. With a last frame count of 7000, zone 5 spans threshold - 560 up to the threshold,
     * and zone 4 runs from the threshold up to threshold + 490.
     */
    public final int getZone()
    {
        if (state.gear == getSamples().length - 1) 
            {return 0;}

        int step = spec.torqueCurve[spec.torqueCurve.length - 1].row / 100;
        int lowerBound = getThreshold() - (step << 3);
        if (state.rpm >= getLimit()) 
            {return 6;}
        // At exactly cachedThreshold, zone 4 wins because it is checked first.
        if (state.rpm >= cachedThreshold && state.rpm < getLimit()) 
            {return 4;}
        if (state.rpm <= cachedThreshold && state.rpm >= lowerBound) 
            {return 5;} 
        return 0;
    }

    /**
     * Cached until a gear change or resetState. A zero shiftRpms entry falls back one gear, then
     * two. A result of zero stays uncached. Without shiftRpms, the last frame count is returned and
     * not cached.
     */
    public final int getThreshold()
    {
        if(cachedThreshold != 0)
            return cachedThreshold;

        if(shiftRpms != null)
        {
            cachedThreshold = shiftRpms[state.gear];
            if(cachedThreshold == 0 && state.gear > 0)
                cachedThreshold = shiftRpms[state.gear - 1];
            if(cachedThreshold == 0 && state.gear > 1)
                cachedThreshold = shiftRpms[state.gear - 2];
            return cachedThreshold;
        }

        return spec.torqueCurve[spec.torqueCurve.length - 1].row;
    }

    public final void engageGear()
    {
        int previousGear = state.gear;
        super.engageGear();
        // A new gear invalidates the cached threshold.
        if(previousGear != state.gear)
            cachedThreshold = cachedZone = 0;
    }

    /**
     * The copy comes from the pool and must be returned with tick(). Engine state is not copied
     * here.
     */
    public final Driver copy()
    {
        Driver copy = obtain(3);
        copy.diskColors.copyFrom(diskColors);
        copy.bodyColors.copyFrom(bodyColors);
        copy.applySpec(tuning);
        copy.getStats().copyFrom(getStats());
        copy.setLabel(getLabel());
        copy.setSamples(getSamples());
        copy.setFinalDrive(spec.finalDrive);
        copy.setNitroScale(nitroScale);
        return copy;
    }

    public final void setConfig(Profile tune)
    {
        config = tune;
        setSamples(tune.gearRatios);
        setFinalDrive(tune.finalDrive);
        setNitroScale(tune.nitroScale);
    }

    /**
     * Creates the default on first use, which needs tuning to be set.
     */
    public final Profile getConfig()
    {
        if(config == null)
            config = createDefaultConfig();
        return config;
    }

    public final Profile createDefaultConfig()
    {
        Profile profile = new Profile();
        profile.modelId  = tuning.tier;
        profile.distance = 800;
        profile.nitroScale = 1.0F;
        profile.finalDrive = tuning.finalDrive;
        profile.gearRatios = tuning.gearRatios;
        return profile;
    }

    /**
     * For example, a reference of 6000 gives a window of 4800 to 7200. The lower bound never drops
     * below 2000.
     */
    public final int getMinLaunchRpm()
    {return Math.max(2000, findPeakRpm() - 1200);}
    
    public final int getMaxLaunchRpm()
    {return findPeakRpm() + 1200;}
    

    /**
     * With a reference of 6000, 6000 to 7200 gives 1 and 4801 to 5999 gives 2; everything else
     * gives 0. Phase 2 never occurs for references of 4800 or below.
     */
    public final int getPhase()
    {
        int peakRpm = findPeakRpm();
        float difference = Math.abs(state.rpm - peakRpm);
        if (state.rpm >= peakRpm){if (state.rpm <= getMaxLaunchRpm()) {return 1;}
        }

        if (state.rpm > (int)(findPeakRpm() + 1500.0F)){return 0;}
        else if (difference < (peakRpm - 4800)){return 2;}
        else {return 0;}
    }

    public final int getPrice()
    {return tuning.price;}

    public final void setLabel(final String label)
    {this.label = label;}

    /**
     * Never null while tuning has a display name. EventStore.write relies on this.
     */
    public final String getLabel()
    {
        return (label == null ? tuning.displayName : label);
    }

    public final long getStamp()
    {return stampTime;}

    public final void setStamp(final long stampTime)
    {this.stampTime = stampTime;}

    public final boolean isSpecialType()
    {
        return tuning.tier == 20;
    }

    /**
     * getBonusKind is non-zero for exactly these tiers.
     */
    public final boolean isBonusType()
    {
        switch(tuning.tier)
        {
            case 32: 
            case 33:
            case 34:
            case 35:
            case 36: return true;

            default: return false;
        }
    }

    public final int getBonusKind()
    {
        switch(tuning.tier)
        {
            default: return 0;
            case 32: 
            case 35: return 3;
            case 33: 
            case 36: return 1;
            case 34: return 2;
        }
    }
}
