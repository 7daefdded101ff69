package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class StreamLoader {
    /**
     * Reads five TruckSpec groups in a fixed order and replaces the vector's contents with them in
     * that order. Returns false on an exception and always closes the stream.
     */
    public final boolean readInto(final InputStream stream, final Vector vector) {
        boolean filterSuccess = false;
        try {
            final DataInputStream dataStream = new DataInputStream(stream);
            final ObjectRegistry objectManager = new ObjectRegistry();
            // The read order must match the stream layout; each group starts with its own count.
            final TruckSpec[] engineTrucks = readArray(dataStream, objectManager);
            final TruckSpec[] exhaustTrucks = readArray(dataStream, objectManager);
            final TruckSpec[] transBoosterTrucks = readArray(dataStream, objectManager);
            final TruckSpec[] medicTrucks = readArray(dataStream, objectManager);
            final TruckSpec[] fuelTruck = readArray(dataStream, objectManager);
            objectManager.tick();
            // Cleared only after all groups are read, so an exception before this point leaves the
            // old contents.
            vector.removeAllElements();
            int i = 0;
            while (i < engineTrucks.length) {
                vector.addElement(engineTrucks[i]);
                ++i;
            }
            int j = 0;
            while (j < exhaustTrucks.length) {
                vector.addElement(exhaustTrucks[j]);
                ++j;
            }
            for (int k = 0; k < transBoosterTrucks.length; ++k) {
                vector.addElement(transBoosterTrucks[k]);
            }
            for (int m = 0; m < medicTrucks.length; ++m) {
                vector.addElement(medicTrucks[m]);
            }
            for (int n = 0; n < fuelTruck.length; ++n) {
                vector.addElement(fuelTruck[n]);
            }
            filterSuccess = true;
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception ex3) {}
        }
        return filterSuccess;
    }

    private static TruckSpec[] readArray(final DataInputStream dataInputStream, final ObjectRegistry objectManager) {
        TruckSpec[] trucks;
        try {
            // The count is a signed byte, at most 127. A negative count, or any error inside a
            // group, yields an empty group instead of failing the load. Later groups then read
            // from wherever the stream stopped.
            trucks = new TruckSpec[dataInputStream.readByte()];
            int i = 0;
            while (i < trucks.length) {
                trucks[i] = new TruckSpec(dataInputStream, objectManager);
                ++i;
            }
        }
        catch (Exception ex) {
            trucks = new TruckSpec[0];
        }
        return trucks;
    }
}
