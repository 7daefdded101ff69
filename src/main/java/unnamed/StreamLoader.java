/*
 * Loads TruckSpec entries from a stream into a caller's Vector. The stream holds five groups, each
 * a signed byte count followed by that many entries read through a shared ObjectRegistry, and
 * registry.tick runs after all five are read. The vector is cleared only then and refilled group
 * by group.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class StreamLoader {
    public final boolean readInto(final InputStream stream, final Vector trucks) {
        boolean loaded = false;
        try {
            final DataInputStream dataStream = new DataInputStream(stream);
            final ObjectRegistry registry = new ObjectRegistry();
            final TruckSpec[] group1 = readArray(dataStream, registry);
            final TruckSpec[] group2 = readArray(dataStream, registry);
            final TruckSpec[] group3 = readArray(dataStream, registry);
            final TruckSpec[] group4 = readArray(dataStream, registry);
            final TruckSpec[] group5 = readArray(dataStream, registry);
            registry.tick();
            trucks.removeAllElements();
            int i = 0;
            while (i < group1.length) {
                trucks.addElement(group1[i]);
                ++i;
            }
            int j = 0;
            while (j < group2.length) {
                trucks.addElement(group2[j]);
                ++j;
            }
            for (int k = 0; k < group3.length; ++k) {
                trucks.addElement(group3[k]);
            }
            for (int m = 0; m < group4.length; ++m) {
                trucks.addElement(group4[m]);
            }
            for (int n = 0; n < group5.length; ++n) {
                trucks.addElement(group5[n]);
            }
            // Reached only if no exception escaped the steps above; the stream is closed either
            // way and close failures are ignored.
            loaded = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                stream.close();
            }
            catch (Exception ex) {}
        }
        return loaded;
    }

    private static TruckSpec[] readArray(final DataInputStream dataInputStream, final ObjectRegistry registry) {
        TruckSpec[] trucks;
        try {
            // Any failure, including a negative count byte, replaces the whole group with an empty
            // array and discards entries already read; the stream is not rewound, so later groups
            // read from wherever it stopped.
            trucks = new TruckSpec[dataInputStream.readByte()];
            int i = 0;
            while (i < trucks.length) {
                trucks[i] = new TruckSpec(dataInputStream, registry);
                ++i;
            }
        }
        catch (Exception ex) {
            trucks = new TruckSpec[0];
        }
        return trucks;
    }
}
