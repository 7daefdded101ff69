/*
 * Plain data object with a binary form. write and read must keep the same field order and widths,
 * because read takes the stream exactly as write produced it. setValues replaces the final drive
 * and the gear ratios from a table of ints.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A truck's tune: final drive, gear ratios, nitro scale and the race distance it was made for.
 * Stored with the truck in trucksSave.save and in the seven slots of the "tuning" store.
 */
public final class Profile {
    /** Creation time of the truck the tune belongs to. */
    public long id;
    public int modelId;
    /** Save slot 0 to 6, 7 for the stock tune. */
    public int slot = 7;
    /** Race distance in metres. */
    public int distance = 800;
    /** Nitro strength, 1.0 is stock. */
    public float nitroScale = 1.0F;
    /** Final drive ratio. */
    public float finalDrive;
    public float[] gearRatios = new float[0];

    public final void write(final DataOutputStream stream) throws IOException {
        stream.writeLong(this.id);
        stream.writeInt(this.modelId);
        // Slot and gear count are written as single bytes and distance as a short, and all are
        // read back signed. They must stay within -128..127 and -32768..32767 to round-trip.
        stream.writeByte(this.slot);
        stream.writeShort(this.distance);
        stream.writeFloat(this.nitroScale);
        stream.writeFloat(this.finalDrive);
        stream.writeByte(this.gearRatios.length);
        for (int i = 0; i < this.gearRatios.length; ++i) {
            stream.writeFloat(this.gearRatios[i]);
        }
    }

    public static Profile read(final DataInputStream stream) throws IOException {
        final Profile profile = new Profile();
        profile.id = stream.readLong();
        profile.modelId = stream.readInt();
        profile.slot = stream.readByte();
        profile.distance = stream.readShort();
        profile.nitroScale = stream.readFloat();
        profile.finalDrive = stream.readFloat();
        // A zero count gives an empty ratio array, the same as the default tune.
        profile.gearRatios = new float[stream.readByte()];
        for (int i = 0; i < profile.gearRatios.length; ++i) {
            profile.gearRatios[i] = stream.readFloat();
        }
        return profile;
    }

    /**
     * Sets the tune the career data gives an opponent: the final drive, then the gear ratios, in
     * thousandths.
     */
    public final void setValues(final int[] values) {
        // E.g. {3730, 3500, 2100} gives finalDrive 3.73 and ratios 3.5 and 2.1; values must hold
        // at least one entry.
        this.finalDrive = values[0] / 1000.0F;
        this.gearRatios = new float[values.length - 1];
        for (int i = 0; i < this.gearRatios.length; ++i) {
            this.gearRatios[i] = values[i + 1] / 1000.0F;
        }
    }
}
