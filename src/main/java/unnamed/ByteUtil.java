/*
 * Holds one record (kind, order, map coordinates, owner, stage name ids, label), plus two static
 * helpers for byte arrays: one orders arrays, the other writes them as spaced uppercase hex.
 */
package unnamed;

public class ByteUtil {
    public int kind;
    public int mapX;
    public int mapY;
    public int order;
    public RaceLevel owner;
    public short[] stageNameIds;
    public String label;

    public ByteUtil(int kind, int order, int mapX, int mapY, RaceLevel owner, short[] stageNameIds, String label) {
        this.kind = kind;
        this.order = order;
        this.mapX = mapX;
        this.mapY = mapY;
        this.owner = owner;
        this.stageNameIds = stageNameIds;
        this.label = label;
    }

    public ByteUtil() {
    }

    public static int compareBytes(byte[] first, byte[] second) {

        // A shorter array ranks first whatever its content; only equal lengths compare bytes, as
        // signed values, so 0x80 sorts below 0x01.
        int lengthDiff = first.length < second.length ? -1 : second.length < first.length ? 1 : 0;
        if (lengthDiff != 0)
            return lengthDiff;

        for (int i = 0; i < first.length; i++) {
            int diff = first[i] < second[i] ? -1 : second[i] < first[i] ? 1 : 0;
            if (diff != 0)
                return diff;
        }
        return 0;

    }

    public static void appendHex(byte[] bytes, StringBuffer stringBuffer) {

        int length = bytes.length;
        // At most 128 bytes are written, with "..." appended if the bytes were cut.
        if (length > 128) {
            length = 128;
        }
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                stringBuffer.append(" ");
            }
            // Setting bit 8 and masking with 511 always yields three hex digits, e.g. byte -1
            // gives "1FF" and byte 5 gives "105"; substring(1) keeps "FF" or "05".
            int value = bytes[i] | 256;
            String hex = Integer.toHexString(value & 511);
            stringBuffer.append(hex.toUpperCase().substring(1));
        }

        if (bytes.length != length) {
            stringBuffer.append("...");
        }
    }

}
