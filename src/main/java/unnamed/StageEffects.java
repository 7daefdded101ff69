/*
 * Applies stat changes to a car model: onResult adds a 0.1 acceleration boost, while
 * onIndexedResult chooses a handling, acceleration or torque-scale change by index, with indexes 1
 * and 6 lowering torque scale by that stage's bonus.
 */
package unnamed;

public final class StageEffects implements ResultListener {

    /**
     * Has no fields, so one shared instance serves all callers.
     */
    public static final ResultListener instance = new StageEffects();

    public final void onResult(CarModel carModel) {
        carModel.addAccelBoost(0.1f);
    }

    public final void onIndexedResult(int index, CarModel model) {
        switch (index) {
            case 0:
                model.addHandlingBoost(-0.3f);
                break;
            case 2:
                model.addHandlingBoost(-0.15f);
                break;
            // Index 5 gets the -0.6 acceleration change plus the -0.1 handling change of index 4.
            case 5:
                model.addAccelBoost(-0.6f);
                // falls through
            case 4:
                model.addHandlingBoost(-0.1f);
                break;
            case 1:
                // Drag becomes the spec's vy minus the stage bonus fraction.
                model.setTorqueScale(model.spec.torqueScale - VehicleStats.bonusForStage(model, 1));
                break;
            // Index 3 and any other index not listed leave the model unchanged.
            case 6:
                model.setTorqueScale(model.spec.torqueScale - VehicleStats.bonusForStage(model, 6));
            default:
                break;
        }
    }

}
