/*
 * Keeps a Hashtable of typed values in memory and persists it as one binary record through
 * SystemUtils.readRecord and writeRecord under fileName. The record is an int header, written as 0
 * and skipped on read, then an int pair count, then each key and value as a type byte followed by
 * its payload. The type byte is the class's index in supportedTypes, and readValue decodes the
 * same numbering. The put methods and markDirty set dirty, and saveIfDirty writes only when it is
 * set, so many changes can be saved at once.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PropertyStore {
	/**
	 * Holds every stored pair; as a Hashtable it takes neither null keys nor null values, and put
	 * with either throws NullPointerException.
	 */
	private Hashtable entries =  new Hashtable();

	/**
	 * Returns the live table, not a copy; changes made through it do not set dirty, so saveIfDirty
	 * will not write them unless another change or markDirty follows.
	 */
	public final Hashtable getEntries() {
		return entries;
	}

	/**
	 * Null for a store built with the byte[] constructor, in which case save writes nothing and
	 * returns false.
	 */
	private String fileName;
	private boolean dirty = false;
	/**
	 * The template bytes are not read: the store starts empty, with no file name, and is filled
	 * only through the put methods.
	 */
	public PropertyStore( byte[] template ) {
	}

    public PropertyStore( String fileName ){
        this.fileName = fileName;
        byte[] data;
        try{
            // A null record leaves the table empty. Any exception while reading is printed and
            // swallowed, and pairs read before the failure stay in the table.
            if((data = SystemUtils.readRecord(this.fileName))!=null){
                load(new ByteArrayInputStream(data), entries);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final boolean save(){
        // dirty is cleared before writing, so after a failed write saveIfDirty returns false until
        // another change sets it again.
        dirty = false;
        if(fileName!=null){
            try{
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                writeTo(out);
                SystemUtils.writeRecord(fileName,out.toByteArray());
                out.close();
                // True only when the record was written without an exception; any failure falls
                // through to return false.
                return true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public final void markDirty(){
        dirty = true;
    }

    /**
     * Returns false both when nothing has changed and when the save fails.
     */
    public final boolean saveIfDirty(){
        if(dirty){
            return save();
        }
        return false;
    }

    /**
     * Fills the given table rather than entries, and closes the stream in every case. A failure
     * partway keeps the pairs already put, so the table may hold only part of the record.
     */
    public final void load( InputStream file, Hashtable entries ) {
        DataInputStream is = null;
        try {
            is = new DataInputStream( file );
            // Skips the header int that writeTo writes as 0.
            is.readInt();
            // The count written by writeValue for the top-level table.
            int len = is.readInt();
            for ( int i = 0; i < len; i++ ) {
                // The key is read before its value, matching the write order. A pair saved with a
                // null (a class writeValue does not list) is left out, as Hashtable takes no null.
                Object key = readValue( is ), value = readValue( is );
                if ( key != null && value != null ) {
                    entries.put( key, value );
                }
            }
            is.close();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        } finally {
            try {
                file.close();
            } catch ( Exception e ) {
            }
        }
    }

    /**
     * An error is thrown on as a RuntimeException, so save writes no record that stops partway.
     */
    public final void writeTo( OutputStream file ) {
        try {
            DataOutputStream os = new DataOutputStream( file );
            os.writeInt(0);
            writeValue(entries, os);
        } catch ( Exception ex ) {
            throw new RuntimeException( ex.toString() );
        }
    }


    private Object readValue( DataInputStream is ) throws IOException {
        Object result;
        // The type byte is signed, so the 0xFF written for null reads back as -1; -2 and -3 also
        // give null, and none of the three carries a payload.
        byte type = is.readByte();
        switch ( type ) {
            case -3:
            case -2:
            case -1:
                result = null;
                break;
            default:
                switch ( type ) {
                    // Tags 17 and 18 decode as a single int, like tag 0; writeValue does not write
                    // them, because its search stops at the first match, index 0 for Integer.
                    case 0:
                    case 17:
                    case 18:
                        result = new Integer( is.readInt() );
                        break;
                    case 1:
                        result = is.readBoolean() ? Boolean.TRUE : Boolean.FALSE;
                        break;
                    case 2:
                        result = new Float( is.readFloat() );
                        break;
                    case 3:
                        result = new Double( is.readDouble() );
                        break;
                    case 4:
                        result = new Short( is.readShort() );
                        break;
                    case 5:
                        result = new Long( is.readLong() );
                        break;
                    case 6:
                        result = is.readUTF();
                        break;
                    case 7:
                        result = new Byte( is.readByte() );
                        break;
                    case 8:
                        // A Vector keeps null elements, so a null written inside it comes back as
                        // null in its place.
                        int len = is.readInt();
                        Vector vector = new Vector();
                        for ( int i = 0; i < len; i++ ) {
                            vector.addElement( readValue( is ) );
                        }
                        result = vector;
                        break;
                    case 9:
                        // Nested tables drop any pair whose key or value decodes as null, as load
                        // does at the top level.
                        int len2 = is.readInt();
                        Hashtable table = new Hashtable();
                        for ( int i = 0; i < len2; i++ ) {
                            Object key = readValue( is ), value = readValue( is );
                            if ( key != null && value != null ) {
                                table.put( key, value );
                            }
                        }
                        result = table;
                        break;
                    case 10:
                        // A length int, then that many raw bytes as written by os.write.
                        byte[] byteArray = new byte[ is.readInt() ];
                        is.read( byteArray );
                        result = byteArray;
                        break;
                    case 11:
                        char[] charArray = new char[ is.readInt() ];
                        for ( int i = 0; i < charArray.length; i++ ) {
                            charArray[i] = is.readChar();
                        }
                        result = charArray;
                        break;
                    case 12:
                        int[] intArray = new int[ is.readInt() ];
                        for ( int i = 0; i < intArray.length; i++ ) {
                            intArray[i] = is.readInt();
                        }
                        result = intArray;
                        break;
                    case 13:
                        short[] shortArray = new short[ is.readInt() ];
                        for ( int i = 0; i < shortArray.length; i++ ) {
                            shortArray[i] = is.readShort();
                        }
                        result = shortArray;
                        break;
                    case 14:
                        float[] floatArray = new float[ is.readInt() ];
                        for ( int i = 0; i < floatArray.length; i++ ) {
                            floatArray[i] = is.readFloat();
                        }
                        result = floatArray;
                        break;
                    case 15:
                        long[] longArray = new long[ is.readInt() ];
                        for ( int i = 0; i < longArray.length; i++ ) {
                            longArray[i] = is.readLong();
                        }
                        result = longArray;
                        break;
                    case 16:
                        double[] doubleArray = new double[ is.readInt() ];
                        for ( int i = 0; i < doubleArray.length; i++ ) {
                            doubleArray[i] = is.readDouble();
                        }
                        result = doubleArray;
                        break;
                    case 19:
                        int length = is.readInt();
                        String [ ] stringArray = new String [ length ];
                        for ( int i = 0; i < stringArray.length; i++ ) {
                            // Each element carries its own type byte, so a null element, written
                            // as 0xFF, comes back as null.
                            stringArray[ i ] = (String) readValue( is );
                        }
                        result = stringArray;
                        break;
                    case 20:
                        boolean[] booleanArray = new boolean[ is.readInt() ];
                        for ( int i = 0; i < booleanArray.length; i++ ) {
                            booleanArray[i] = is.readBoolean();
                        }
                        result = booleanArray;
                        break;
                    // An unknown type byte gives null and reads no payload.
                    default:
                        result = null;
                        break;
                }
        }
        return result;
    }



    /**
     * Writes one type byte, then the payload, recursing into Vector, Hashtable and String[]
     * elements; returns false only when the class has no entry in supportedTypes. Classes are
     * matched with ==, so a subclass, for example one extending Vector or Hashtable, is not found.
     */
    private boolean writeValue( Object val, DataOutputStream os ) throws IOException {
        if ( val == null ) {
            os.writeByte( ( byte ) 255 );
        } else {
            Class type = val.getClass();
            int clsIndex = -1;
            // The scan stops at the first match, so a class listed twice always takes its lower
            // index: Integer gets 0 and int[] gets 12.
            for ( int i = 0; i < supportedTypes.length; i++ ) {
                if ( type == supportedTypes[ i ] ) {
                    clsIndex = i;
                    break;
                }
            }
            // Tag 9 is left out for the top-level table only, so that it starts with its count.
            if(clsIndex != 9 || val != entries){
                os.writeByte( ( byte ) clsIndex );
            }
            switch ( clsIndex ) {
                case 17:
                case 18:
                case 0:
                    // Integer 5 becomes the type byte 0, then the four bytes 00 00 00 05.
                    os.writeInt(((Integer) val).intValue());
                    break;
                case 1:
                    os.writeBoolean(((Boolean) val).booleanValue());
                    break;
                case 2:
                    os.writeFloat(((Float) val).floatValue());
                    break;
                case 3:
                    os.writeDouble(((Double) val).doubleValue());
                    break;
                case 4:
                    // Short 7 becomes the type byte 4, then the two bytes 00 07.
                    os.writeShort((( Short) val).shortValue());
                    break;
                case 5:
                    os.writeLong(((Long) val).longValue());
                    break;
                case 6:
                    os.writeUTF((String) val);
                    break;
                case 7:
                    os.writeByte(((Byte) val).byteValue());
                    break;
                case 8:
                    Vector vector = (Vector) val;
                    // The count comes before the elements, which is how readValue knows how many
                    // to read.
                    os.writeInt(vector.size());
                    for ( int i = 0, max = vector.size(); i < max; i++ ) {
                        writeValue( vector.elementAt( i ), os );
                    }
                    break;
                case 9:
                    Hashtable table = (Hashtable) val;
                    os.writeInt(table.size());
                    // Hashtable enumeration order is unspecified, so two saves of the same data
                    // may differ in byte order; readValue rebuilds the table and does not depend
                    // on that order.
                    Enumeration keys = table.keys();
                    while(keys.hasMoreElements()){
                        Object key = keys.nextElement();
                        Object value = table.get(key);
                        writeValue(key,os);
                        writeValue(value,os);
                    }
                    break;
                case 10:
                    os.writeInt(((byte[]) val).length);
                    os.write((byte[]) val);
                    break;
                case 11:
                    char[] charArray = (char[]) val;
                    os.writeInt( charArray.length );
                    for ( int i = 0; i < charArray.length; i++ ) {
                        os.writeChar( charArray[ i ]);
                    }
                    break;
                case 12:
                    int[] intArray = (int[]) val;
                    os.writeInt( intArray.length );
                    for ( int i = 0; i < intArray.length; i++ ) {
                        os.writeInt( intArray[ i ]);
                    }
                    break;
                case 13:
                    short[] shortArray = (short[]) val;
                    os.writeInt( shortArray.length );
                    for ( int i = 0; i < shortArray.length; i++ ) {
                        os.writeShort( shortArray[ i ]);
                    }
                    break;
                case 14:
                    float[] floatArray = (float[]) val;
                    os.writeInt( floatArray.length );
                    for ( int i = 0; i < floatArray.length; i++ ) {
                        os.writeFloat( floatArray[ i ]);
                    }
                    break;
                case 15:
                    long[] longArray = (long[]) val;
                    os.writeInt( longArray.length );
                    for ( int i = 0; i < longArray.length; i++ ) {
                        os.writeLong( longArray[ i ]);
                    }
                    break;
                case 16:
                    double[ ] doubleArray = (double[]) val;
                    os.writeInt( doubleArray.length );
                    for ( int i = 0; i < doubleArray.length; i++ ) {
                        os.writeDouble( doubleArray[ i ]);
                    }
                    break;
                case 19:
                    String [ ] stringArray = (String[]) val;
                    os.writeInt(stringArray.length);
                    for(int i=0;i<stringArray.length;i++){
                        writeValue(stringArray[i], os);
                    }
                    break;
                case 20:
                    boolean[] booleans = ( boolean[] ) val;
                    os.writeInt( booleans.length );
                    for ( int j = 0; j < booleans.length; j++ ) {
                        os.writeBoolean( booleans[ j ] );
                    }
                    break;
                // An unlisted class leaves clsIndex at -1. Its tag byte 0xFF has already been
                // written and reads back as null, with no payload; load leaves its pair out.
                default:
                    return false;
            }

        }
        return true;
    }

    // The position of a class in this table is the type tag written before its value.
    private final Class[] supportedTypes = {
        integerClass == null? (integerClass = loadClass("java.lang.Integer")):integerClass,// 0
        booleanClass == null? (booleanClass = loadClass("java.lang.Boolean")):booleanClass,// 1
        floatClass == null? (floatClass = loadClass("java.lang.Float")):floatClass,  //2
        doubleClass == null? (doubleClass = loadClass("java.lang.Double")):doubleClass, //3
        shortClass == null? (shortClass = loadClass("java.lang.Short")):shortClass, //4
        longClass == null? (longClass = loadClass("java.lang.Long")):longClass, //5
        stringClass == null? stringClass = loadClass("java.lang.String"):stringClass, //6
        byteClass == null? byteClass = loadClass("java.lang.Byte"):byteClass, //7
        vectorClass == null? vectorClass = loadClass("java.util.Vector"):vectorClass, //8
        hashtableClass == null? hashtableClass = loadClass("java.util.Hashtable"):hashtableClass, //9
        byteArrayClass == null?byteArrayClass = loadClass("[B"):byteArrayClass, //10
        charArrayClass == null?charArrayClass = loadClass( "[C" ):charArrayClass,//11
        intArrayClass == null?intArrayClass = loadClass( "[I" ):intArrayClass,//12
        shortArrayClass == null?shortArrayClass = loadClass( "[S" ):shortArrayClass,//13
        floatArrayClass == null?floatArrayClass = loadClass( "[F" ):floatArrayClass,//14
        longArrayClass == null?longArrayClass = loadClass( "[J" ):longArrayClass,//15
        doubleArrayClass == null?doubleArrayClass = loadClass( "[D" ):doubleArrayClass,//16
        intArrayClass == null?intArrayClass = loadClass( "[I" ):intArrayClass,//17
        integerClass == null?integerClass = loadClass("java.lang.Integer"):integerClass,//18
        stringArrayClass == null?stringArrayClass = loadClass( "[Ljava.lang.String;" ):stringArrayClass,//19
        booleanArrayClass == null?booleanArrayClass = loadClass( "[Z" ):booleanArrayClass,//20
        booleanArrayClass == null?booleanArrayClass = loadClass( "[Z" ):booleanArrayClass//21
    };



    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an Error, so callers need no
     * checked-exception handling; each name passed is a core class or an array descriptor such as
     * "[I" for int[].
     */
    private static Class loadClass( String name ) {
        try {
            return Class.forName( name );
        } catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * Class caches shared by every instance, filled on first use by the supportedTypes initializer
     * and by getInt and getFloat.
     */
    private static Class integerClass;
    private static Class booleanClass;
    private static Class floatClass;
    private static Class doubleClass;
    private static Class shortClass;
    private static Class longClass;
    private static Class stringClass;
    private static Class byteClass;
    private static Class vectorClass;
    private static Class hashtableClass;
    private static Class byteArrayClass;
    private static Class charArrayClass;
    private static Class intArrayClass;
    private static Class shortArrayClass;
    private static Class floatArrayClass;
    private static Class longArrayClass;
    private static Class doubleArrayClass;
    private static Class stringArrayClass;
    private static Class booleanArrayClass;


    /**
     * True when the key is absent or its value's class is exactly cls; e.g. an Integer under the
     * key with cls Float gives false, and no entry gives true.
     */
    public final boolean isTypeOf( Object key, Class cls ) {
        Object obj = entries.get( key );
        return ( obj == null || obj.getClass() == cls );
    }

    /**
     * Compares every key with equals, so the cost grows with the number of keys.
     */
    public final boolean containsKey( Object key ) {
        Enumeration keys = entries.keys();
        while ( keys.hasMoreElements() ) {
            Object object = keys.nextElement();
            if(object.equals(key)){
                return true;
            }
        }
        return false;
    }


    public final int getInt( Object key, int defValue ) {
        Object value;
        // Only an exact Integer is returned; e.g. a Short 3 or Long 3 stored under the key gives
        // defValue.
        if ( ( value = ( entries.get( key ) ) ) != null && value.getClass() == (integerClass == null? (integerClass = loadClass("java.lang.Integer")):integerClass)  ) {
            return ( ( ( Integer ) value ).intValue() );
        } else {
            return defValue;
        }
    }

    public final float getFloat( Object key, float defValue ) {
        Object value;
        // The same rule for Float: a Double 1.5 under the key gives defValue.
        if ( ( value = ( entries.get( key ) ) ) != null && value.getClass() == (floatClass == null? (floatClass = loadClass("java.lang.Float")):floatClass)  ) {
            return ( ( ( Float ) value ).floatValue() );
        } else {
            return defValue;
        }
    }

    public final int[] getIntArray(final Object key){
        // Returns null when the key is absent, and a value of another type throws
        // ClassCastException. The stored array itself is returned, so writes to it change the
        // store without setting dirty.
        return (int[]) entries.get(key);
    }


    /**
     * Same as getIntArray: null when absent, ClassCastException for another type.
     */
    public final float[] getFloatArray( Object key ) {
        return ( float[] ) entries.get( key );
    }

    public final short[] getShortArray( Object key ) {
        return ( short[] ) entries.get( key );
    }


    public final byte[] getByteArray( Object key ) {
        return ( byte[] ) entries.get( key );
    }

    public final void putInt( Object key, int val ) {
        // Boxes the int so getInt and writeValue find it as an Integer, type 0, and sets dirty so
        // saveIfDirty writes it.
        entries.put( key, new Integer( val ) );
        dirty = true;
    }

    public final void putFloat( Object key, float val ) {
        entries.put( key, new Float( val ) );
        dirty = true;
    }

    /**
     * Stored as given; a class missing from supportedTypes is accepted here, but its pair is
     * dropped after the next save and load.
     */
    public final void put( Object key, Object val ) {
        entries.put( key, val );
        dirty = true;
    }

}
