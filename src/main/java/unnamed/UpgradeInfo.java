package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One upgrade part of a truck model, read from the truck data. The id is unit * 100 + tier * 10
 * + variant, so 253 is unit 2, tier 5, variant D. upgradeType is the unit (0 to 6).
 */
public final class UpgradeInfo {
    public int id;
    public int upgradeType;
    public int level;
    public int price;
    public int param1;
    public int param2;
    public int param3;
    public int param4;

    /**
     * Stat column each param feeds, per unit; -1 where the unit leaves the param unused. The same
     * layout as SlotLayout: column 0 nitro time, 1 speed %, 2 acceleration %, 3 torque %,
     * 4 breakdown chance, 5 weight, 6 nitro charges.
     */
    private static final int[][] COLUMNS = {
        { 3, -1, 4, -1 }, { 3, -1, 4, -1 }, { 5, 4, -1, -1 }, { 3, 0, 4, 6 },
        { 1, 4, -1, -1 }, { 2, 4, -1, -1 }, { 3, 1, 4, -1 } };

    /**
     * Record layout: short id, byte unit, byte level, int price, four shorts params.
     */
    public UpgradeInfo(final DataInputStream stream, final ObjectRegistry registry) throws IOException {
        this.id = stream.readShort();
        this.upgradeType = stream.readByte();
        this.level = stream.readByte();
        this.price = stream.readInt();
        this.param1 = stream.readShort();
        this.param2 = stream.readShort();
        this.param3 = stream.readShort();
        this.param4 = stream.readShort();
    }

    /**
     * The part's contribution to one stat column, 0 when it has none.
     */
    public final int valueFor(final int column) {
        final int[] columns = COLUMNS[this.upgradeType];
        final int[] params = { this.param1, this.param2, this.param3, this.param4 };
        for (int i = 0; i < columns.length; ++i) {
            if (columns[i] == column) {
                return params[i];
            }
        }
        return 0;
    }
}
