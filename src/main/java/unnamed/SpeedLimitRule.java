/*
 * Each call checks whether to request engine action 2: always when grip is at least wear,
 * otherwise when shifting to the next gear gives enough slip torque. In first gear, with nitro off
 * and no shift under way, it also requests action 0 once the sequencer's nitro factor reaches
 * 0.85.
 */
package unnamed;

public final class SpeedLimitRule implements ActionHandler {
	public static final ActionHandler INSTANCE = new SpeedLimitRule();
	
	public final void apply(CarState state, Sequencer seq, EngineModel model) {
		if (state.grip >= state.wear) {
			model.handleAction(2);
		} else {
			float[] samples = seq.getGearRatios();
			
			// The top gear has no next ratio, so on this branch it never triggers action 2.
			if (state.gear < samples.length - 1) {
				float currentRatio = samples[state.gear];
				float nextRatio = samples[state.gear + 1];
				// The rpm is scaled by the ratio of the next gear to the current one. For
				// example, rpm 100 with ratios 2.0 and 1.5 gives 75.
				float nextMaxSpeed = state.rpm * nextRatio / currentRatio;
				
				float resistance = model.calcSlipTorque(nextMaxSpeed, model.torqueAt(nextMaxSpeed) - state.brake, state.gear + 1);
				
				// Up to heat 0.98, resistance is scaled by redline over projected speed and
				// compared with steer times heat. Above that, it is compared with steer alone.
				if (state.heat <= 0.98f) {
					float vehicleSpeed = seq.finalDrive * nextRatio * model.calcRpmRatio(nextMaxSpeed, model.torqueAt(state.rpm)) / seq.wheelDiameter * 2.0f;
					
					float maxSpeed = model.getRedline() / vehicleSpeed;
					if (resistance * maxSpeed >= state.steer * state.heat) {
						model.handleAction(2);
					}
				} else if (resistance >= state.steer) {
					model.handleAction(2);
				}
			}
		}
		
		if (!state.nitroOn && !state.shifting && state.gear == 1) {
			if (seq.nitroFactor >= 0.85f) model.handleAction(0);
		}
	}
}
