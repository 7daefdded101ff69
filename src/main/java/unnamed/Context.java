/*
 * Declares the calls a struct uses to encode and decode itself, with no byte layout of its own: a
 * subclass decides how each primitive and each field, list, map and set marker is laid out.
 * Writing covers booleans, bytes, 16- and 32-bit ints, strings and binary data, while reading also
 * offers 64-bit ints and doubles. Every call, the writers included, reports failure as
 * ReadException.
 */
package unnamed;

/**
 * Reads and writes the values of a struct. BinaryContext is the wire form the server speaks.
 */
public abstract class Context {
    public abstract void writeFieldBegin(PackedValue field) throws ReadException;

    public abstract void writeFieldStop() throws ReadException;

    public abstract void writeBool(boolean value) throws ReadException;

    public abstract void writeByte(byte value) throws ReadException;

    public abstract void writeI16(short value) throws ReadException;

    public abstract void writeI32(int value) throws ReadException;

    public abstract void writeString(String value) throws ReadException;

    public abstract void writeBinary(byte[] value) throws ReadException;

    public abstract void readStructBegin() throws ReadException;

    public abstract PackedValue readFieldBegin() throws ReadException;

    public abstract ViewState readListBegin() throws ReadException;

    public abstract Coord readMapBegin() throws ReadException;

    public abstract ByteIntHolder readSetBegin() throws ReadException;

    public abstract boolean readBool() throws ReadException;

    public abstract byte readByte() throws ReadException;

    public abstract short readI16() throws ReadException;

    public abstract int readI32() throws ReadException;

    public abstract long readI64() throws ReadException;

    public abstract double readDouble() throws ReadException;

    public abstract String readString() throws ReadException;

    public abstract byte[] readBinary() throws ReadException;
}
