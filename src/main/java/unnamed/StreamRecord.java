/*
 * Holds one record read from a DataInputStream as a fixed sequence of ints: id, location,
 * distance, model, a count-prefixed list of values, body color and disk color. A read failure is
 * only printed, and the later fields keep their defaults. createTruck turns the record into a
 * Driver set up with those values and colors. Records compare and hash by id alone, so two records
 * with the same id count as equal in collections.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StreamRecord
{
    private int id;
    private int locationId;
    private int distance;
    private int modelId;
    private int[] values;
    private int bodyColor;
    private int diskColor;
    private int order;
    private int priority;
    private static Class truckManagerClass;

    public StreamRecord(final DataInputStream dataInputStream) {
        try {
            this.readFrom(dataInputStream);
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // order and priority are not in the stream and always start at 0.
        this.priority = 0;
        this.order = 0;
    }

    private void readFrom(final DataInputStream dataInputStream) throws IOException {
        this.id = dataInputStream.readInt();
        this.locationId = dataInputStream.readInt();
        this.distance = dataInputStream.readInt();
        this.modelId = dataInputStream.readInt();
        final int count;
        // The count read here sizes values; a count of 0 gives an empty array, and a negative one
        // throws NegativeArraySizeException, which the IOException catch does not handle.
        this.values = new int[count = dataInputStream.readInt()];
        int i = 0;
        while (i < count) {
            this.values[i] = dataInputStream.readInt();
            ++i;
        }
        this.bodyColor = dataInputStream.readInt();
        this.diskColor = dataInputStream.readInt();
    }

    public final Driver createTruck() {
        Class clazz;
        // The class is resolved once and cached in a static field for later calls.
        if (StreamRecord.truckManagerClass == null) {
            clazz = (StreamRecord.truckManagerClass = loadClass("unnamed.hb"));
        }
        else {
            clazz = StreamRecord.truckManagerClass;
        }
        final hb truckManager = (hb)GameApp.registry.get(clazz);
        final Driver truck;
        (truck = truckManager.buildTruckWithSlot(this.modelId, 7)).getConfig().setValues(this.values);
        // Both arguments get the same stored color, here for the body and on the next line for the
        // disks.
        truck.getBodyColors().setPosition(this.bodyColor, this.bodyColor);
        truck.getDiskColors().setPosition(this.diskColor, this.diskColor);
        return truck;
    }

    public final int getId() {
        return this.id;
    }

    public final int getLocationId() {
        return this.locationId;
    }

    public final int getDistance() {
        return this.distance;
    }

    public final int getOrder() {
        return this.order;
    }

    public final void setOrder(final int order) {
        this.order = order;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(final int priority) {
        // Negative priorities are clamped, so -3 becomes 0.
        this.priority = ((priority >= 0) ? priority : 0);
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof StreamRecord)) {
            return false;
        }
        return this.id == ((StreamRecord)o).id;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            // Turns a missing class into an Error, so callers of createTruck have no checked
            // exception to handle.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
