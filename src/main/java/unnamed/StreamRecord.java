package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Equality and hashCode depend on id alone, so records with the same id are interchangeable in
 * hashed collections.
 */
public final class StreamRecord
{
    private int id;
    private int speed;
    private int gear;
    private int modelId;
    private int[] values;
    private int posX;
    private int posY;
    private int order;
    private int priority;
    private static Class cachedClass;

    /**
     * A read failure is only printed. Fields read before it keep their values and the rest stay
     * zero or null. Priority and order always start at 0.
     */
    public StreamRecord(final DataInputStream dataInputStream) {
        try {
            this.readFrom(dataInputStream);
        }
        catch (IOException ex) {
            final IOException ex2 = ex;
            ex2.printStackTrace();
        }
        this.priority = 0;
        this.order = 0;
    }

    /**
     * Field order must match the writer: four ints, a count, that many ints, then two position
     * ints. A negative count makes the array allocation throw.
     */
    private void readFrom(final DataInputStream dataInputStream) throws IOException {
        this.id = dataInputStream.readInt();
        this.speed = dataInputStream.readInt();
        this.gear = dataInputStream.readInt();
        this.modelId = dataInputStream.readInt();
        final int int1;
        this.values = new int[int1 = dataInputStream.readInt()];
        int i = 0;
        while (i < int1) {
            this.values[i] = dataInputStream.readInt();
            ++i;
        }
        this.posX = dataInputStream.readInt();
        this.posY = dataInputStream.readInt();
    }

    public final Driver createSprite() {
        Class clazz;
        // The class is looked up by name once and cached for later calls.
        if (StreamRecord.cachedClass == null) {
            clazz = (StreamRecord.cachedClass = loadClass("unnamed.hb"));
        }
        else {
            clazz = StreamRecord.cachedClass;
        }
        final hb obj = (hb)GameApp.registry.get(clazz);
        final Driver obj2;
        (obj2 = obj.buildTruckWithSlot(this.modelId, 7)).getConfig().setValues(this.values);
        obj2.getPosition2().setPosition(this.posX, this.posX);
        obj2.getTarget().setPosition(this.posY, this.posY);
        return obj2;
    }

    public final int getId() {
        return this.id;
    }

    public final int getSpeed() {
        return this.speed;
    }

    public final int getGear() {
        return this.gear;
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
        // Negative priorities are clamped to 0.
        this.priority = ((priority >= 0) ? priority : 0);
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof StreamRecord)) {
            return false;
        }
        final StreamRecord streamRecord;
        return this.id == (streamRecord = (StreamRecord)o).id;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    /**
     * Turns a missing class into an Error, which callers are not required to catch.
     */
    private static Class loadClass(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            final ClassNotFoundException ex2 = ex;
            throw new NoClassDefFoundError(ex2.getMessage());
        }
    }
}
