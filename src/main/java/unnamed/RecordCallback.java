/*
 * Receives one Upgrade through deliver.
 */
package unnamed;

public interface RecordCallback {

    public void deliver (Upgrade upgrade);
}
