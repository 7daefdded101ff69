/*
 * Implementations get the car state, the Sequencer figures and the model on each step. DEFAULT is
 * a shared instance for use where no rule applies.
 */
package unnamed;

/**
 * A rule run on every physics step of an EngineModel (launch control, automatic shifting).
 */
public interface ActionHandler {
    /** The rule that does nothing. */
    ActionHandler DEFAULT = new NoOpListener();

    void apply(CarState state, Sequencer spec, EngineModel model);
}
