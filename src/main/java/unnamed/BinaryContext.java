/*
 * Turns values into bytes on a ByteTransport and back for the Context API, one value per writeX or
 * readX call. Fixed-size values go through a single 8-byte scratch buffer that every call reuses,
 * so one context serves one stream at a time. Strings are UTF-8 text inside a binary, sized by the
 * i32 prefix that writeBinary writes.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The binary wire form: a field is its type byte and big-endian i16 id, type 0 ends a struct,
 * integers are big-endian, strings and binaries are an i32 length and the bytes. No message
 * envelope is written or read.
 */
public final class BinaryContext extends Context {
    private final ByteTransport transport;
    private final byte[] buffer = new byte[8];

    /**
     * The strict read and write flags are kept for the factory's sake; without an envelope there is
     * nothing they would check.
     */
    public BinaryContext(ByteTransport transport, boolean strictRead, boolean strictWrite) {
        this.transport = transport;
    }

    public final void writeFieldBegin(PackedValue field) throws ReadException {
        // The id is written as an i16, so a field header is always three bytes.
        writeByte(field.tag);
        writeI16(field.count);
    }

    public final void writeFieldStop() throws ReadException {
        writeByte((byte) 0);
    }

    public final void writeBool(boolean value) throws ReadException {
        writeByte(value ? (byte) 1 : (byte) 0);
    }

    public final void writeByte(byte value) throws ReadException {
        buffer[0] = value;
        transport.write(buffer, 0, 1);
    }

    public final void writeI16(short value) throws ReadException {
        // 0x1234 is written as 0x12 and then 0x34.
        buffer[0] = (byte) (value >> 8);
        buffer[1] = (byte) value;
        transport.write(buffer, 0, 2);
    }

    public final void writeI32(int value) throws ReadException {
        for (int i = 0; i < 4; i++) {
            // Shifts of 24, 16, 8 and 0 put the most significant byte first.
            buffer[i] = (byte) (value >> (24 - 8 * i));
        }
        transport.write(buffer, 0, 4);
    }

    public final void writeString(String value) throws ReadException {
        try {
            writeBinary(value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new ReadException("UTF-8 is not supported");
        }
    }

    public final void writeBinary(byte[] value) throws ReadException {
        // The length counts bytes, not characters: "é" in UTF-8 is written with length 2.
        writeI32(value.length);
        transport.write(value, 0, value.length);
    }

    public final void readStructBegin() {
    }

    public final PackedValue readFieldBegin() throws ReadException {
        PackedValue field = new PackedValue();
        field.tag = readByte();
        // Only a field that is not the stop field carries an id after its type byte.
        if (field.tag != 0) {
            field.count = readI16();
        }
        return field;
    }

    public final ViewState readListBegin() throws ReadException {
        ViewState list = new ViewState();
        list.elementType = readByte();
        list.size = readI32();
        return list;
    }

    public final Coord readMapBegin() throws ReadException {
        Coord map = new Coord();
        map.keyType = readByte();
        map.valueType = readByte();
        map.size = readI32();
        return map;
    }

    public final ByteIntHolder readSetBegin() throws ReadException {
        ByteIntHolder set = new ByteIntHolder();
        set.kind = readByte();
        set.value = readI32();
        return set;
    }

    public final boolean readBool() throws ReadException {
        // Any byte other than 1 reads as false.
        return readByte() == 1;
    }

    public final byte readByte() throws ReadException {
        transport.readFully(buffer, 0, 1);
        return buffer[0];
    }

    public final short readI16() throws ReadException {
        transport.readFully(buffer, 0, 2);
        // Masking with 0xff stops the sign of each byte from spreading into the other.
        return (short) (((buffer[0] & 0xff) << 8) | (buffer[1] & 0xff));
    }

    public final int readI32() throws ReadException {
        transport.readFully(buffer, 0, 4);
        return ((buffer[0] & 0xff) << 24) | ((buffer[1] & 0xff) << 16) | ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
    }

    public final long readI64() throws ReadException {
        long high = readI32();
        // The high half keeps its sign, but the low half is masked to 32 bits. Without the mask, a
        // low half of 0xFFFFFFFF would read as -1 and set all 64 bits.
        return (high << 32) | (readI32() & 0xffffffffL);
    }

    public final double readDouble() throws ReadException {
        // The eight bytes are taken as the IEEE 754 bit pattern of the double.
        return Double.longBitsToDouble(readI64());
    }

    public final String readString() throws ReadException {
        try {
            return new String(readBinary(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ReadException("UTF-8 is not supported");
        }
    }

    public final byte[] readBinary() throws ReadException {
        int size = readI32();
        // The check comes before allocation, because new byte[-1] would throw
        // NegativeArraySizeException.
        if (size < 0) {
            throw new ReadException("Negative length: " + size);
        }
        byte[] data = new byte[size];
        // A size of 0 gives an empty array and reads nothing more.
        transport.readFully(data, 0, size);
        return data;
    }
}
