/*
 * Validates a race by running the car, replay data, rating and s400 value through RaceRunner: a
 * normal return gives StatusCode.Success, and a ServiceFault gives the fault it carries.
 */
package unnamed;

public class RaceValidationApi extends BaseApi {

    private final RaceRunner runner = new RaceRunner();
    
    protected final void onStart() {
        super.onStart();
    }

    public final StatusCode validate(final CarModel car, final Snapshot replayData, final int serverRating, final int s400) {
        final long timestamp = System.currentTimeMillis();
        try {
            runner.runSimulation(car, replayData, serverRating, s400);
            return StatusCode.Success;
        }
        catch (final ServiceFault ex) {
            return ex.getFault();
        }
        finally {
            new StringBuffer().append("validation time ").append(System.currentTimeMillis() - timestamp).toString();
        }
    }
}
