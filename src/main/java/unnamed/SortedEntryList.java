package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * <code>SortedEntryList</code> is a list of records read from a data stream, ranked against other lists by its group.
 */
public final class SortedEntryList implements Ranker {

    public final int groupId;
    private Vector entries;

    /**
     * Orders lists by CareerLocation id. Unknown groups count as Integer.MAX_VALUE, so two
     * unknown groups compare equal, and with non-negative ids unknown groups sort after known
     * ones.
     */
    public final int rank(Object o) {
        SortedEntryList other = (SortedEntryList) o;
        CareerLocation location = CareerLocation.fromId(this.groupId);
        CareerLocation otherLocation = CareerLocation.fromId(other.groupId);
        return (location == null ? Integer.MAX_VALUE : CareerLocation.idOf(location))
                - (otherLocation == null ? Integer.MAX_VALUE : CareerLocation.idOf(otherLocation));
    }

    public SortedEntryList(int groupId, DataInputStream dataInputStream) {
        this.groupId = groupId;
        this.entries = new Vector();

        // Read errors are printed and swallowed, and the list keeps whatever records were read
        // before the failure.
        try {
            readEntries(dataInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void readEntries(DataInputStream stream) throws IOException {
        // The stream holds an int count followed by that many records; a count of zero or less
        // reads none.
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            this.entries.addElement(new StreamRecord(stream));
        }
    }

    /**
     * Returns the live Vector, not a copy.
     */
    public final Vector getEntries() {
        return this.entries;
    }

    public final StreamRecord getEntry(int index) {
        return (StreamRecord) this.entries.elementAt(index);
    }

    /**
     * Linear scan returning the first match, or null if none.
     */
    public final StreamRecord findById(int id) {

        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            StreamRecord entry;
            if ((entry = (StreamRecord) this.entries.elementAt(i)).getId() == id) {
                return entry;
            }
        }

        return null;

    }

    /**
     * Returns the first matching index, or -1 if none.
     */
    public final int indexOfId(int id) {

        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            if (((StreamRecord) this.entries.elementAt(i)).getId() == id) {
                return i;
            }
        }

        return -1;

    }
}
