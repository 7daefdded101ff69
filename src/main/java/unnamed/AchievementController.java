/*
 * Tracks achievement upgrades: it binds every entry of Upgrade.all to a save store, records
 * upgrades whose goal is reached and grants their fuel reward, and wires condition objects to
 * race, reward and career events. On first start it also back-fills upgrade progress from the
 * older Counter statistics and career state, behind a settings flag so that import runs once.
 * loadSave must run before updateSave, and career must be fetched in onStart before the import and
 * before getCareer is used. Classes looked up in the registry are resolved lazily and cached in
 * static fields.
 */
package unnamed;

import java.util.Stack;

public class AchievementController extends ModifierHandler implements RecordCallback {

	/**
	 * Created by loadSave; flushSave tolerates it being null, updateSave does not.
	 */
	private PropertyStore saveStore;
    /**
     * Raw stack of Upgrade objects, pushed in the order their goals are reached, newest on top.
     */
    private Stack reachedAchievements;
    /**
     * Set in onStart from the registry; read by the import block and through getCareer.
     */
    private hd career;

    public AchievementController() {
        super();
        this.reachedAchievements = new Stack();
    }

    /**
     * Only an upgrade whose goal is reached is stacked and pays its fuelReward into the registered
     * lo instance, so a call with an unfinished goal changes nothing.
     */
    @Override
    public final void deliver(final Upgrade achievement) {
        if (achievement.isGoalReached()) {
            this.reachedAchievements.push(achievement);
            ((lo)GameApp.registry.get((truckManagerClass == null) ? (truckManagerClass = loadClass("unnamed.lo")) : truckManagerClass)).addFuel(achievement.fuelReward);
        }
    }

    /**
     * Returns the live stack, not a copy, so popping from it consumes the achievements.
     */
    public final Stack getReachedAchievements() {
        return this.reachedAchievements;
    }

    /**
     * Runs the superclass start, attaches three registry classes, caches the dy and hd instances,
     * performs the one-time import and finally installs the event conditions.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        this.attachAll(new Class[] { (rewardCalculatorClass == null) ? (rewardCalculatorClass = loadClass("unnamed.RaceRewardCalculator")) : rewardCalculatorClass, (raceClass == null) ? (raceClass = loadClass("unnamed.dy")) : raceClass, (careerClass == null) ? (careerClass = loadClass("unnamed.hd")) : careerClass });
        final dy race = (dy)GameApp.registry.get((raceClass == null) ? (raceClass = loadClass("unnamed.dy")) : raceClass);
        this.career = (hd)GameApp.registry.get((careerClass == null) ? (careerClass = loadClass("unnamed.hd")) : careerClass);
		// Once the flag is stored as true below, later starts skip straight to installing the
		// conditions.
		if (!GameApp.settings.getBoolean("KEY_ACHIEVEMENTS_IMPORTED", false)){
            int value;
            // Count-based tiers all receive the same raw count; for example 12 quick races won
            // sets intakeI through intakeV to 12 each.
            value = Counter.quickRacesWon.getValue();
            Upgrade.intakeI.setValue(value);
            Upgrade.intakeII.setValue(value);
            Upgrade.intakeIII.setValue(value);
            Upgrade.intakeIV.setValue(value);
            Upgrade.intakeV.setValue(value);
            value = Counter.timedRacesWon.getValue();
            Upgrade.exhaustI.setValue(value);
            Upgrade.exhaustII.setValue(value);
            Upgrade.exhaustIII.setValue(value);
            Upgrade.exhaustIV.setValue(value);
            Upgrade.exhaustV.setValue(value);
            value = Counter.tournamentsWon.getValue();
            Upgrade.boostI.setValue(value);
            Upgrade.boostII.setValue(value);
            Upgrade.boostIII.setValue(value);
            Upgrade.boostIV.setValue(value);
            Upgrade.boostV.setValue(value);
            // Time-based tiers compare the best time against each tier's timeLimit, lower being
            // better: a best time of 9000 against limits of 10000 and 8000 completes the first
            // tier but not the second. The assignment inside the first test loads value once for
            // all five checks.
            if ((value = Counter.best400Time.getValue()) <= Upgrade.brakeI.timeLimit) {
                Upgrade.brakeI.complete();
            }
            if (value <= Upgrade.brakeII.timeLimit) {
                Upgrade.brakeII.complete();
            }
            if (value <= Upgrade.brakeIII.timeLimit) {
                Upgrade.brakeIII.complete();
            }
            if (value <= Upgrade.brakeIV.timeLimit) {
                Upgrade.brakeIV.complete();
            }
            if (value <= Upgrade.brakeV.timeLimit) {
                Upgrade.brakeV.complete();
            }
            if ((value = Counter.best800Time.getValue()) <= Upgrade.tyreI.timeLimit) {
                Upgrade.tyreI.complete();
            }
            if (value <= Upgrade.tyreII.timeLimit) {
                Upgrade.tyreII.complete();
            }
            if (value <= Upgrade.tyreIII.timeLimit) {
                Upgrade.tyreIII.complete();
            }
            if (value <= Upgrade.tyreIV.timeLimit) {
                Upgrade.tyreIV.complete();
            }
            if (value <= Upgrade.tyreV.timeLimit) {
                Upgrade.tyreV.complete();
            }
            if ((value = Counter.best1600Time.getValue()) <= Upgrade.engineI.timeLimit) {
                Upgrade.engineI.complete();
            }
            if (value <= Upgrade.engineII.timeLimit) {
                Upgrade.engineII.complete();
            }
            if (value <= Upgrade.engineIII.timeLimit) {
                Upgrade.engineIII.complete();
            }
            if (value <= Upgrade.engineIV.timeLimit) {
                Upgrade.engineIV.complete();
            }
            if (value <= Upgrade.engineV.timeLimit) {
                Upgrade.engineV.complete();
            }
            // Timer tiers take the career's total score as their value, in the same way as the
            // count-based tiers.
            value = this.career.getTotalScore();
            Upgrade.timerI.setValue(value);
            Upgrade.timerII.setValue(value);
            Upgrade.timerIII.setValue(value);
            Upgrade.timerIV.setValue(value);
            Upgrade.timerV.setValue(value);
            if (this.career.isAllPerfect()) {
                Upgrade.nitroItem.complete();
            }
            // Each career location maps to one gear upgrade, completed only if that location is
            // complete.
            if (this.career.isComplete(CareerLocation.locationOne)) {
                Upgrade.gear1.complete();
            }
            if (this.career.isComplete(CareerLocation.locationTwo)) {
                Upgrade.gear2.complete();
            }
            if (this.career.isComplete(CareerLocation.locationThree)) {
                Upgrade.gear3.complete();
            }
            if (this.career.isComplete(CareerLocation.locationFour)) {
                Upgrade.gear4.complete();
            }
            if (this.career.isComplete(CareerLocation.locationFive)) {
                Upgrade.gear5.complete();
            }
            if (this.career.isComplete(CareerLocation.locationSix)) {
                Upgrade.gear6.complete();
            }
            if (this.career.isComplete(CareerLocation.locationSeven)) {
                Upgrade.gear7.complete();
            }
            // Completing the eighth location also completes bonusItem.
            if (this.career.isComplete(CareerLocation.locationEight)) {
                Upgrade.gear8.complete();
                Upgrade.bonusItem.complete();
            }
			// Written only after every import step above, so an exception partway leaves the flag
			// unset and the import runs again on the next start.
			GameApp.settings.put("KEY_ACHIEVEMENTS_IMPORTED", new Boolean(true));
        }
        // Conditions are grouped by event: reward-calculated events drive the intake, exhaust and
        // boost tiers; race-finished events drive one brake, tyre or engine tier per condition and
        // receive the cached race; level-complete events drive the timer tiers and nitroItem;
        // stage-complete events drive the gear upgrades and bonusItem. All but the timer condition
        // receive this controller.
        this.setModifiers(new Node[] {
                 new ModeCCondition(this, RaceRewardCalculator.rewardCalculatedEvent, new IntValue[] { Upgrade.intakeI, Upgrade.intakeII, Upgrade.intakeIII, Upgrade.intakeIV, Upgrade.intakeV }),
                 new ModeBCondition(this, RaceRewardCalculator.rewardCalculatedEvent, new IntValue[] { Upgrade.exhaustI, Upgrade.exhaustII, Upgrade.exhaustIII, Upgrade.exhaustIV, Upgrade.exhaustV }), 
                 new FlagTenCondition(this, RaceRewardCalculator.rewardCalculatedEvent, new IntValue[] { Upgrade.boostI, Upgrade.boostII, Upgrade.boostIII, Upgrade.boostIV, Upgrade.boostV }), 
                 new Threshold400PCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] { Upgrade.brakeI }, race), 
                 new Threshold400QCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] { Upgrade.brakeII }, race), 
                 new Threshold400RCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] { Upgrade.brakeIII }, race),
                 new Threshold400SCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.brakeIV}, race),
                 new Threshold400TCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.brakeV}, race),
                 new Threshold800Condition(this, dy.RACE_FINISHED_EVENT, new IntValue[] { Upgrade.tyreI }, race),
                 new TyreTwoCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] { Upgrade.tyreII }, race), 
                 new TyreThreeCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] { Upgrade.tyreIII }, race),
                 new Level800Condition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.tyreIV}, race),
                 new Level800AltCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.tyreV}, race),
                 new Level1600Condition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.engineI}, race),
                 new EngineIICondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.engineII}, race),
                 new EngineIIICondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.engineIII}, race),
                 new EngineIVCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.engineIV}, race),
                 new TierDUnlockCondition(this, dy.RACE_FINISHED_EVENT, new IntValue[] {Upgrade.engineV}, race), 
				 new ConditionBase(hd.levelCompleteEvent, 2, 3, new IntValue[] { Upgrade.timerI, Upgrade.timerII, Upgrade.timerIII, Upgrade.timerIV, Upgrade.timerV }),
                 new GarageReadyCondition(this, hd.levelCompleteEvent, new IntValue[] { Upgrade.nitroItem }),
                 new LocationOneFilter(this, hd.stageCompleteEvent, new IntValue[] { Upgrade.gear1 }),
                 new LocationTwoFilter(this, hd.stageCompleteEvent, new IntValue[] { Upgrade.gear2 }),
                 new LocationThreeFilter(this, hd.stageCompleteEvent, new IntValue[] { Upgrade.gear3 }),
                 new ResultMatchD(this, hd.stageCompleteEvent, new IntValue[] { Upgrade.gear4 }), 
				 new ResultMatchE(this, hd.stageCompleteEvent, new IntValue[] {Upgrade.gear5}), 
				 new ResultMatchF(this, hd.stageCompleteEvent, new IntValue[] {Upgrade.gear6}),
                 new ResultMatchG(this, hd.stageCompleteEvent, new IntValue[] {Upgrade.gear7}),
                 new HighStatusMatcher(this, hd.stageCompleteEvent, new IntValue[] { Upgrade.gear8 }),
                 new LocationEightMatcher(this, hd.stageCompleteEvent, new IntValue[] { Upgrade.bonusItem }), });
    }

    @Override
    public final void onResult(Property event) {
        super.onResult(event);
    }
	
	/**
	 * Creates the store and attaches every entry of Upgrade.all to it with this controller as the
	 * callback, so it must run before updateSave.
	 */
	protected final void loadSave(){
		this.saveStore = new PropertyStore("ohcho.save");
		for (int i = 0; i < Upgrade.all.length; ++i) {
			Upgrade.all[i].attach(this.saveStore, this);
		}
	}
	/**
	 * Writes the store only when it reports changes; delta is not used, and the store must already
	 * exist.
	 */
	protected final void updateSave(float delta){
		this.saveStore.saveIfDirty();
	}
	
	/**
	 * Same write as updateSave, but does nothing when loadSave has not yet created the store.
	 */
	public final void flushSave() {
        if (this.saveStore != null) {
            this.saveStore.saveIfDirty();
        }
    }

    /**
     * Class objects resolved lazily by loadClass and reused by every later lookup of the same
     * name.
     */
    private static Class selfClass;
    private static Class truckManagerClass;
    private static Class rewardCalculatorClass;
    private static Class raceClass;
    private static Class careerClass;

    static {
        new StringBuffer().append(((selfClass == null) ? (selfClass = loadClass("unnamed.AchievementController")) : selfClass).getName()).append("EVENT_ACHIEVEMENT_UPDATED").toString();
    }

    /**
     * True when dy.isPlayable accepts the race's current target.
     */
    static boolean isReady(final dy race) {
        return dy.isPlayable(race.getTarget());
    }

    /**
     * Exposes the career cached in onStart; returns null if onStart has not run yet.
     */
    static hd getCareer(final AchievementController achievementController) {
		return achievementController.career;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no try
     * block.
     */
    private static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
