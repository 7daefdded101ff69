package unnamed;

/**
 * Sends each milestone achievement once per instance, when position first exceeds 0, 200, 400, 800
 * and 1600. The flags are never reset here.
 */
final class MilestoneTrigger extends NoOpListener {

    private boolean reachedStart;
    private boolean reached200;
    private boolean reached400;
    private boolean reached800;
    private boolean reached1600;
    
    private final RaceScreen2 game;

    MilestoneTrigger(RaceScreen2 game) {
        this.game = game;
    }

    public final void apply(CarState state, Sequencer sequencer, EngineModel engineModel) {
        // Comparisons are strict, so position of exactly 200 does not fire. The checks are
        // independent, so one jump from 0 to 900 fires start, 200, 400 and 800 in the same call.
        if (!reachedStart && state.position > 0.0f) {
            reachedStart = true;
            // Only the start achievement carries the driver's phase.
            this.game.hud.addSecondary(new Achievement(0, this.game.playerSlot.car.getPhase(), this.game.session.getTruck()));
        }
        if (!reached200 && state.position > 200.0f) {
            reached200 = true;
            this.game.hud.addSecondary(new Achievement(200, this.game.session.getTruck()));
        }
        if (!reached400 && state.position > 400.0f) {
            reached400 = true;
            this.game.hud.addSecondary(new Achievement(400, this.game.session.getTruck()));
        }
        if (!reached800 && state.position > 800.0f) {
            reached800 = true;
            this.game.hud.addSecondary(new Achievement(800, this.game.session.getTruck()));
        }
        if (!reached1600 && state.position > 1600.0f) {
            reached1600 = true;
            this.game.hud.addSecondary(new Achievement(1600, this.game.session.getTruck()));
        }
    }
}
