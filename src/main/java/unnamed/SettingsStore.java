/*
 * Keeps typed settings in a map keyed by string, loads them from one named record when
 * constructed, and writes them back in save only after put or remove has marked the map dirty. The
 * record holds an int entry count, then for each entry a UTF key, a type byte and the payload:
 * codes 0 to 4 for int, long, byte, boolean and string, and 10 for a length-prefixed int array.
 * Typed getters cast the stored object and return the caller's default when the key is missing.
 * The remaining setters and getters wrap fixed keys for game values such as money, trucks and
 * option flags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class SettingsStore {

    /**
     * Holds Integer, Long, Byte, Boolean, String or int[] values, the classes that save can
     * encode.
     */
    private Hashtable values;
    private String fileName;
    /**
     * Set by put and remove, cleared only after a successful write; while false, save writes
     * nothing.
     */
    private boolean dirty;

    public SettingsStore() {
        // The same record name is passed to readRecord in load and writeRecord in save.
        fileName = "cmndt.binary";
        dirty = false;
        values = new Hashtable();
        // Replaces the empty map from the line above with whatever the record holds; dirty stays
        // false, so loading alone never triggers a write.
        load();
    }

    /**
     * If readRecord returns null the map stays empty; on any exception the trace is printed and
     * entries already put remain, so a damaged record yields a partial map rather than a failure.
     */
    private void load() {
        try {
            values = new Hashtable();
            byte[] data = SystemUtils.readRecord(fileName);
            if (data != null) {
                ByteArrayInputStream stream = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(stream);
                // Matches the size written first by save, so entries are read back in the same
                // count.
                int entries = dis.readInt();
                for (int i = 0; i < entries; i++) {
                    String key = dis.readUTF();
                    // type codes below 10 are scalars, 10 and up are arrays
                    int type = dis.readByte();
                    // An unrecognised code leaves value null, and Hashtable rejects null values
                    // with NullPointerException, so loading stops at that entry, keeping those
                    // read before it.
                    Object value = null;
                    if (type < 10) {
                        switch (type) {
                            case 0:
                                value = new Integer(dis.readInt());
                                break;
                            case 1:
                                value = new Long(dis.readLong());
                                break;
                            case 2:
                                value = new Byte(dis.readByte());
                                break;
                            case 3:
                                value = new Boolean(dis.readBoolean());
                                break;
                            case 4:
                                value = dis.readUTF();
                                break;
                            default:
                                break;
                        }
                    }
                    else {
                        // Array codes are reduced by 10 to give the element type, so 10 becomes 0
                        // for int; the element count is read before that type is checked.
                        type -= 10;
                        int count = dis.readInt();
                        switch (type) {
                            case 0:
                                int[] arr = new int[count];
                                for (int j = 0; j < count; j++) {
                                    arr[j] = dis.readInt();
                                }
                                value = arr;
                                break;
                            default:
                                break;
                        }
                    }
                    values.put(key, value);
                }
                dis.close();
                stream.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when there were changes and the write went through; returns false when
     * nothing changed or on exception, in which case dirty stays true so a later save tries again.
     */
    public final boolean save() {
        if (dirty) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                Enumeration keys = values.keys();
                // The count comes before the entries because load reads it first to know how many
                // keys follow.
                dos.writeInt(values.size());
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    Object value = values.get(key);
                    dos.writeUTF((String)key);
                    // Exact class comparison picks the type code; the codes written here must
                    // match the switch cases in load.
                    Class cls = value.getClass();
                    if (cls == Integer.class) {
                        dos.writeByte(0);
                        dos.writeInt(((Integer)value).intValue());
                    }
                    else if (cls == Long.class) {
                        dos.writeByte(1);
                        dos.writeLong(((Long)value).longValue());
                    }
                    else if (cls == Byte.class) {
                        dos.writeByte(2);
                        dos.writeByte(((Byte)value).byteValue());
                    }
                    else if (cls == Boolean.class) {
                        dos.writeByte(3);
                        dos.writeBoolean(((Boolean)value).booleanValue());
                    }
                    else if (cls == String.class) {
                        dos.writeByte(4);
                        dos.writeUTF((String)value);
                    }
                    else if (cls == int[].class) {
                        // Code 10 is 10 plus element code 0, matching the subtraction in load.
                        dos.writeByte(10);
                        int[] arr = (int[])value;
                        dos.writeInt(arr.length);
                        for (int i = 0; i < arr.length; i++) {
                            dos.writeInt(arr[i]);
                        }
                    }
                }
                dos.close();
                SystemUtils.writeRecord(fileName, baos.toByteArray());
                dirty = false;
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Marks the store dirty even when the same value is stored again; a null key or value is
     * rejected by Hashtable with NullPointerException.
     */
    public final void put(String key, Object value) {
        values.put(key, value);
        dirty = true;
    }

    public final void remove(String key) {
        values.remove(key);
        dirty = true;
    }

    /**
     * Returns the default only when the key is absent; a value stored with another type, such as a
     * Byte from putByte, makes the cast throw ClassCastException.
     */
    public final int getInt(String key, int defaultValue) {
        Object value;
        if ((value = values.get(key)) == null) {
            return defaultValue;
        }
        return ((Integer)value).intValue();
    }

    public final long getLong(String key, long defaultValue) {
        Object value;
        if ((value = values.get(key)) == null) {
            return defaultValue;
        }
        return ((Long)value).longValue();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        Object value;
        if ((value = values.get(key)) == null) {
            return defaultValue;
        }
        return ((Boolean)value).booleanValue();
    }

    public final String getString(String key, String defaultValue) {
        Object value;
        if ((value = values.get(key)) == null) {
            return defaultValue;
        }
        return (String)value;
    }

    /**
     * Returns null when missing; otherwise it returns the stored array reference itself, so
     * writing into it changes the map without setting dirty.
     */
    public final int[] getIntArray(String key) {
        Object value;
        if ((value = values.get(key)) == null) {
            return null;
        }
        return (int[])value;
    }

    public final void setMoney(int money) {
        put("KEY_MONEY", new Integer(money));
    }

    public final void setNitro(int nitro) {
        put("KEY_NITRO", new Integer(nitro));
    }

    public final void setNuts(int nuts) {
        put("KEY_NUTS", new Integer(nuts));
    }

    /**
     * A store that never had nuts set reports 0.
     */
    public final int getNuts() {
        return getInt("KEY_NUTS", 0);
    }

    public final void setActiveTruck(int id) {
        put("KEY_ACTIVE_TRUCK", new Integer(id));
    }

    /**
     * Stores creation times joined with commas in vector order, e.g. drivers created at 5 and 9
     * give "5,9", and an empty vector gives an empty string.
     */
    public final void setTrucks(Vector drivers) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < drivers.size(); i++) {
            Driver driver = (Driver)drivers.elementAt(i);
            if (buffer.length() > 0) {
                buffer.append(",");
            }
            buffer.append(driver.getCreationTime());
        }
        put("KEY_TRUCKS", buffer.toString());
    }

    /**
     * True only when a list is stored, its length equals the driver count, and each driver's
     * creation time appears somewhere in it; order is ignored, and stored "5,9" also matches two
     * drivers both created at 5.
     */
    public final boolean trucksMatch(Vector drivers) {
        String trucks;
        if ((trucks = (String)values.get("KEY_TRUCKS")) != null) {
            String times[] = SystemUtils.split(trucks, ",");
            if (times.length == drivers.size()) {
                for (int i = 0; i < drivers.size(); i++) {
                    Driver driver = (Driver)drivers.elementAt(i);
                    boolean found = false;
                    for (int j = 0; j < times.length; j++) {
                        if (Long.parseLong(times[j]) == driver.getCreationTime()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final void putByte(String key, byte value) {
        put(key, new Byte(value));
    }

    public final byte getByte(String key, byte defaultValue) {
        Object value;
        if ((value = values.get(key)) == null) {
            return defaultValue;
        }
        return ((Byte)value).byteValue();
    }

    public final void setNetworkName(String name) {
        put("KEY_NETW_NAME", name);
    }

    public final void setNetworkCountry(String country) {
        put("KEY_NETW_COUNTRY", country);
    }

    /**
     * A missing key counts as 0, so the first call stores 1.
     */
    public final void incrementCounter(String key) {
        put(key, new Integer(getInt(key, 0) + 1));
    }

    public final void setDriversBattleLastRaceTime(long time) {
        put("KEY_DRIVERS_BATTLE_LASTRACETIME", new Long(time));
    }

    public final void setFreeBurnoutBoostersAdded() {
        put("KEY_EVENT_FREE_BURNOUT_BOOSTERS_ADDED", Boolean.TRUE);
    }

    public final boolean hasFreeBurnoutBoostersAdded() {
        return getBoolean("KEY_EVENT_FREE_BURNOUT_BOOSTERS_ADDED", false);
    }

    public final void setFreeRaceInsuranceBoostersAdded() {
        put("KEY_EVENT_FREE_RACE_INSURANCE_BOOSTERS_ADDED", Boolean.TRUE);
    }

    public final boolean hasFreeRaceInsuranceBoostersAdded() {
        return getBoolean("KEY_EVENT_FREE_RACE_INSURANCE_BOOSTERS_ADDED", false);
    }

    /**
     * Vibration and sound default to off, metrics to on, until a value is stored.
     */
    public final boolean isVibration() {
        return getBoolean("KEY_VIBRATION", false);
    }

    public final boolean isSound() {
        return getBoolean("KEY_SOUND", false);
    }

    public final boolean isMetrics() {
        return getBoolean("KEY_METRICS", true);
    }
}
