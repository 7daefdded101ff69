/*
 * Holds one truck model's parameters: names, price, mass, gearing, torque curve, wheel and tyre
 * figures, sprite anchors and upgrade parts. The no-argument constructor gives a sellable spec
 * with handling 1 and an empty parts array. The stream constructor reads a record in one fixed
 * binary order, and every discarded value must still be consumed to keep later reads aligned.
 * Pairs of shorts become GridPoint values through readUpgrade.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TruckSpec {
    /** Image name: truck_models/<displayName>.png and _disk.png. */
    public String displayName;
    /** The model's name as shown to the player. */
    public String modelId;
    /**
     * Sprite anchors (row = x, col = y): anchor1/anchor2 rear wheels, anchor3/anchor4 front wheels,
     * anchor5/anchor6 exhaust flames, anchor7 driver, anchor8 nitro bottle.
     */
    public GearRatios anchors;
    /** Final drive ratio. */
    public float finalDrive;
    /**
     * One ratio per gear, in stream order; the array length is the gear count byte.
     */
    public float[] gearRatios;
    /** Torque curve: row rpm, col torque in Nm, by rising rpm. */
    public GridPoint[] torqueCurve;
    /**
     * Zero or negative values from the stream are replaced by 0.5f.
     */
    private float steering;
    public float handling;
    /** Tyre grip factor. */
    public float grip;
    public float wheelDiameter;
    /**
     * Derived as pi times wheelDiameter, so a diameter of 1.0 gives about 3.1416.
     */
    public float wheelCircumference;
    /** Mass in kg. */
    public int mass;
    public int diskColor;
    /** Price in money. */
    public int price;
    public float dragFactor;
    /** Brand logo index. */
    public int logo;
    /** Body tint, RRGGBBAA. */
    public int bodyColor;
    /**
     * One shared zero-length array, so a spec built without a stream has a non-null, empty parts
     * array.
     */
    private static final UpgradeInfo[] EMPTY_PARTS;
    public UpgradeInfo[] parts;
    /**
     * Defaults to true; from the stream it is true only when its flag byte is 0.
     */
    private boolean sellable;
    /** Gear shift time in ms. */
    public int shiftTime;
    public float bonus;
    public int sortOrder;
    /** Index in the catalogue. */
    public int tier;
    /** Level of the stock truck. */
    public int baseLevel;
    /** Exhaust flame sprite set, 1 to 7 (7 is the three-axle layout). */
    public int flameStyle;
    
    public final boolean isSellable() {
        return this.sellable;
    }
    
    public TruckSpec() {
        this.anchors = new GearRatios();
        this.parts = TruckSpec.EMPTY_PARTS;
        this.sellable = true;
        this.bonus = 0.0f;
        this.sortOrder = 0;
        this.handling = 1.0f;
    }
    
    /**
     * readUTF, readShort and readInt throw EOFException on a short stream, so a truncated record
     * fails here instead of yielding a partly filled spec.
     */
    public TruckSpec(final DataInputStream dataInputStream, final ObjectRegistry objectRegistry) throws IOException {
        this.anchors = new GearRatios();
        this.parts = TruckSpec.EMPTY_PARTS;
        this.sellable = true;
        this.bonus = 0.0f;
        this.sortOrder = 0;
        this.handling = 1.0f;
        this.displayName = dataInputStream.readUTF();
        this.modelId = dataInputStream.readUTF();
        // This point is read and dropped so that the following fields line up.
        readUpgrade(dataInputStream);
        this.anchors.anchor6 = readUpgrade(dataInputStream);
        // readShort sign-extends, so a stored value above 32767 comes back negative; this holds
        // for shiftTime, logo and mass.
        this.shiftTime = dataInputStream.readShort();
        this.price = dataInputStream.readInt();
        this.logo = dataInputStream.readShort();
        this.mass = dataInputStream.readShort();
        // Floats are stored as their raw IEEE 754 int bits.
        this.finalDrive = Float.intBitsToFloat(dataInputStream.readInt());
        // Counts are signed bytes, so only 0 to 127 work; a byte of 128 or more, or -1 at end of
        // stream, gives a negative length and NegativeArraySizeException.
        final byte gearCount = (byte) dataInputStream.read();
        this.gearRatios = new float[gearCount];
        for (int i = 0; i < this.gearRatios.length; ++i) {
            this.gearRatios[i] = Float.intBitsToFloat(dataInputStream.readInt());
        }
        this.torqueCurve = new GridPoint[(byte) dataInputStream.read()];
        for (int j = 0; j < this.torqueCurve.length; ++j) {
            this.torqueCurve[j] = readUpgrade(dataInputStream);
        }
        this.handling = Float.intBitsToFloat(dataInputStream.readInt());
        this.grip = Float.intBitsToFloat(dataInputStream.readInt());
        this.wheelDiameter = Float.intBitsToFloat(dataInputStream.readInt());
        this.wheelCircumference = 3.1415927f * this.wheelDiameter;
        this.steering = Float.intBitsToFloat(dataInputStream.readInt());
        // A further float is read and discarded to keep the stream aligned.
        Float.intBitsToFloat(dataInputStream.readInt());
        if (this.steering <= 0.0f) {
            this.steering = 0.5f;
        }
        // Drag is fixed here rather than read from the stream.
        this.dragFactor = 1.2f;
        this.anchors.anchor1 = readUpgrade(dataInputStream);
        this.anchors.anchor2 = readUpgrade(dataInputStream);
        this.flameStyle = (byte) dataInputStream.read();
        this.anchors.anchor3 = readUpgrade(dataInputStream);
        this.anchors.anchor4 = readUpgrade(dataInputStream);
        this.diskColor = dataInputStream.readInt();
        this.bodyColor = dataInputStream.readInt();
        // Any non-zero byte, including -1 at end of stream, makes the truck unsellable.
        this.sellable = dataInputStream.read() == 0;
        // three bytes that are read but not used
        dataInputStream.read();
        dataInputStream.read();
        dataInputStream.read();
        // Three single bytes before this are skipped, and this point is read and dropped.
        readUpgrade(dataInputStream);
        this.anchors.anchor8 = readUpgrade(dataInputStream);
        // Three ints are skipped.
        for (int k = 0; k < 3; ++k) {
            dataInputStream.readInt();
        }
        // Each UpgradeInfo reads its own bytes from the same stream, so its format decides where
        // baseLevel and the later fields start.
        final short partCount = dataInputStream.readShort();
        this.parts = new UpgradeInfo[partCount];
        for (int l = 0; l < partCount; ++l) {
            this.parts[l] = new UpgradeInfo(dataInputStream, objectRegistry);
        }
        this.baseLevel = (byte) dataInputStream.read();
        this.anchors.anchor5 = readUpgrade(dataInputStream);
        this.tier = (byte) dataInputStream.read();
        readUpgrade(dataInputStream);
        this.anchors.anchor7 = readUpgrade(dataInputStream);
    }
    
    /**
     * Consumes four bytes and passes the first short, then the second, to GridPoint.
     */
    private static GridPoint readUpgrade(final DataInputStream dataInputStream) throws IOException {
        return new GridPoint(dataInputStream.readShort(), dataInputStream.readShort());
    }
    
    static {
        EMPTY_PARTS = new UpgradeInfo[0];
    }
    
}
