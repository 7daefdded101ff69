/*
 * Attaches to NetworkApi on start and keeps the difference between server time and phone time from
 * its time event.
 */
package unnamed;

/**
 * The game's clock: the phone's time moved by the offset to the server's time, once NetworkApi
 * has reported it.
 */
public class AppClock extends BaseApi {
    private long offset;

    protected void onStart() {
        super.onStart();
        attach(NetworkApi.class);
    }

    public void onResult(Property property) {
        if (property.hasName(NetworkApi.eventTimeProvided)) {
            // If the server reads 5,000 ms ahead, offset becomes 5,000 and currentTime adds it.
            // Before the event arrives, offset is 0.
            offset = ((Long) property.getValue(0)).longValue() - System.currentTimeMillis();
        }
    }

    public final long currentTime() {
        return System.currentTimeMillis() + offset;
    }
}
