/*
 * Keeps the player's active and reserve trucks and persists both under one record name. Loading
 * starts when hb.truckDataLoadedEvent arrives and fires PLAYER_TRUCKS_LOADED_EVENT after the
 * attempt, also when the record is missing or fails to parse. The record holds a short count
 * followed by that many serialized trucks for the active list, then the same for the reserve list,
 * and saveTrucks and loadTrucks must keep this order. sellTruck and addTruck change the lists and
 * save at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Maintain active/reserve player trucks ({@link Driver} instances), persist to record.
 */
public class TruckStorage extends BaseApi {

    private static String className = TruckStorage.class.getName();

    public static final String PLAYER_TRUCKS_LOADED_EVENT = className + "EVENT_PLAYER_TRUCKS_LOADED";

    /** Active trucks, validated on load. */
    private final Vector activeTrucks = new Vector();

    /** Trucks moved out of the active list by {@link #sellTruck}. */
    private final Vector reserveTrucks = new Vector();

    /** Made once every service is registered, since it looks up hb. */
    private EventStore serializer;

    protected final void onStart() {
        attachAll(new Class[] { hb.class });
        serializer = new EventStore();
    }

    public final void onResult(Property event) {
        if (event.hasName(hb.truckDataLoadedEvent)) {
            loadFromStorage();
        }
    }

    /**
     * Returns true once the record has been written. A failure while closing the streams is
     * ignored, and any earlier exception is printed and gives false.
     */
    public final boolean saveTrucks() {
        String storeFileName = "trucksSave.save";
        boolean saved;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            int count = activeTrucks.size();
            dataOutputStream.writeShort(count);
            for (int i = 0; i < count; i++) {
                // Saving uses the static EventStore.write, while loading reads through the
                // serializer made in onStart.
                EventStore.write((Driver) activeTrucks.elementAt(i), dataOutputStream);
            }

            count = reserveTrucks.size();
            dataOutputStream.writeShort(count);
            for (int i = 0; i < count; i++) {
                EventStore.write((Driver) reserveTrucks.elementAt(i), dataOutputStream);
            }

            SystemUtils.writeRecord(storeFileName, byteArrayOutputStream.toByteArray());

            saved = true;
            try {
                dataOutputStream.close();
                byteArrayOutputStream.close();
            } catch (Exception exc) {
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            saved = false;
        }
        return saved;
    }

    private void loadTrucks(DataInputStream dataInputStream) throws IOException {

        // player trucks
        ArrayUtils.updateAll(activeTrucks);
        activeTrucks.removeAllElements();
        int size = dataInputStream.readShort();
        for (int i = 0; i < size; i++) {
            activeTrucks.addElement(serializer.read(dataInputStream));
        }
        ArrayUtils.sortVector(activeTrucks);

        // If the loaded active list fails the settings check, it is emptied and a starting truck
        // is granted instead. The reserve section is still read afterwards, since it follows the
        // active entries in the record.
        boolean valid = GameApp.settings.trucksMatch(activeTrucks);
        if (!valid) {
            activeTrucks.removeAllElements();
            ((lo) GameApp.registry.get(lo.class)).giveStartingTruck();
        }

        // reserve trucks
        ArrayUtils.updateAll(reserveTrucks);
        reserveTrucks.removeAllElements();
        size = dataInputStream.readShort();
        for (int i = 0; i < size; i++) {
            reserveTrucks.addElement(serializer.read(dataInputStream));
        }
    }

    private synchronized void loadFromStorage() {
        String storeFileName = "trucksSave.save";
        byte[] savedGame = SystemUtils.readRecord(storeFileName);
        if (savedGame != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(savedGame);
                DataInputStream dataInputStream = new DataInputStream(bais);

                loadTrucks(dataInputStream);

                dataInputStream.close();
                bais.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        // Only a missing record grants the starting truck and 5 nitro; a record that fails to
        // parse leaves whatever was loaded before the error.
        if (savedGame == null) {
            ((lo) GameApp.registry.get(lo.class)).giveStartingTruck();
            ((lo) GameApp.registry.get(lo.class)).addNitro(5);
        }

        fireEvent(PLAYER_TRUCKS_LOADED_EVENT, null);
    }

    /**
     * A truck not in the active list is left alone and nothing is saved; the result reports
     * whether it was moved.
     */
    public final boolean sellTruck(Driver truck) {
        boolean removed = activeTrucks.removeElement(truck);
        if (removed) {
            reserveTrucks.addElement(truck);
            saveTrucks();
        }
        return removed;
    }

    public final void addTruck(Driver truck) {
        if (truck == null) {
            return;
        }
        activeTrucks.addElement(truck);
        ArrayUtils.sortVector(activeTrucks);
        saveTrucks();
    }

    /**
     * Returns the live list, so changes made by callers are not saved until the next saveTrucks.
     */
    public final Vector getActiveTrucks() {
        return activeTrucks;
    }

    public final Vector getReserveTrucks() {
        return reserveTrucks;
    }

}
