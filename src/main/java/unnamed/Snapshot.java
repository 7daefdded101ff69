/*
 * Holds an int plus an ordered vector of TaskItems and serializes them as an int, a short count,
 * then a byte code and an int time per entry. getSnapshot copies the vector so a replay can use up
 * its copy while the original stays whole. setLaunchRpm and add(int) do the same thing, as do
 * addItem and add(TaskItem).
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A race's event log: the launch rpm and the timed TaskItems that followed. dh records one for the
 * player and replays a saved one on the opponent.
 */
public final class Snapshot {
    private int launchRpm;
    /**
     * Entries stay in the order added; write and read keep that order.
     */
    private final Vector items = new Vector();

    /**
     * Sets the launch rpm the replayed driver starts from.
     */
    public final void setLaunchRpm(int launchRpm) {
        this.launchRpm = launchRpm;
    }

    public final void add(int launchRpm) {
        this.launchRpm = launchRpm;
    }

    public final int getLaunchRpm() {
        return launchRpm;
    }

    public final void addItem(TaskItem item) {
        items.addElement(item);
    }

    public final void add(TaskItem item) {
        items.addElement(item);
    }

    /**
     * The live entry list; TaskQueue.processQueue removes the entries it has run.
     */
    public final Vector getItems() {
        return items;
    }

    /**
     * An independent copy, so replaying it leaves this log whole.
     */
    public final Snapshot getSnapshot() {
        Snapshot copy = new Snapshot();
        copy.launchRpm = launchRpm;
        for (int i = 0; i < items.size(); i++) {
            // Only the vector is new; the TaskItems themselves are shared, and their fields are
            // final.
            copy.items.addElement(items.elementAt(i));
        }
        return copy;
    }

    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(launchRpm);
        // The count is a short, so more than 32,767 entries would read back as a negative count.
        out.writeShort(items.size());
        for (int i = 0; i < items.size(); i++) {
            TaskItem item = (TaskItem) items.elementAt(i);
            // Codes are stored as one byte; readByte sign-extends, so a code above 127 comes back
            // negative.
            out.writeByte(item.code);
            out.writeInt(item.time);
        }
    }

    public static Snapshot read(DataInputStream in) throws IOException {
        Snapshot snapshot = new Snapshot();
        snapshot.launchRpm = in.readInt();
        // A zero or negative count gives an empty log; a stream that ends early throws
        // EOFException to the caller.
        for (int n = in.readShort(); n > 0; n--) {
            int code = in.readByte();
            snapshot.items.addElement(new TaskItem(code, in.readInt()));
        }
        return snapshot;
    }
}
