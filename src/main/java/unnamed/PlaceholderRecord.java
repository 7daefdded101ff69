/*
 * Class with two empty constructors. The string argument is ignored.
 */
package unnamed;

public final class PlaceholderRecord {
    public PlaceholderRecord() {

    }
    public PlaceholderRecord(String encodingSpec) {
    }
}
