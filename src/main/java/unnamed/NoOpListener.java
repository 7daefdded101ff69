/*
 * Implements ActionHandler with an apply that does nothing, for subclasses to override.
 */
package unnamed;

public class NoOpListener implements ActionHandler {

    public void apply(CarState carState, Sequencer sequencer, EngineModel engineModel) {
    }

}
