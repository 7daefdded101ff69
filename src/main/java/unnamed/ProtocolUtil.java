package unnamed;

public final class ProtocolUtil {
  
    /**
     * Depth is unlimited by default.
     */
    private static int maxDepth = Integer.MAX_VALUE;
    
    // reads and discards a value of the given wire type
    public static void skipField(Context context, byte type)
            throws ParseException { 
        skipField(context, type, maxDepth);
    }
    
    /**
     * Each nested list, struct, map or set lowers depth by one, and 0 throws. Codes: 2 bool, 3
     * byte, 4 double, 6 i16, 8 i32, 10 i64, 11 string, 12 struct, 13 map, 14 set, 15 list. Any
     * other code reads nothing.
     */
    private static void skipField(Context context, byte type, int maxDepth)
            throws ParseException {
        MapHeader m;
        ListHeader s;
        ByteIntHolder set;
        
        if (maxDepth <= 0) {
            throw new ParseException("Maximum skip depth exceeded");
        }
        switch (type) {
        case 2: {
            context.readBool();
            break;
        }
        case 3: {
            context.readByte();
            break;
        }
        case 6: {
            context.readI16();
            break;
        }
        case 8: {
            context.readI32();
            break;
        }
        case 4: {
            context.readDouble();
            break;
        }
        case 10: {
            context.readI64();
            break;
        }
        case 15: {
            s = context.readListBegin();
            for (int i = 0; i < s.size; i++) {
                skipField(context, s.elementType, maxDepth - 1);
            }
            break;
        }
        case 11: {
            context.readString();
            break;
        }
        case 12: {
            PackedValue desc;
            context.readStructBegin();
            // Skips fields until the type-0 stop marker.
            while ((desc = context.readFieldBegin()).tag != 0) {
                skipField(context, desc.tag, maxDepth - 1);
            }
            break;
        }
        case 13: {
            m = context.readMapBegin();
            for (int i = 0; i < m.size; i++) {
                skipField(context, m.keyType, maxDepth - 1);
                skipField(context, m.valueType, maxDepth - 1);
            }
            break;
        }
        case 14: {
            set = context.readSetBegin();
            for (int i = 0; i < set.value; i++) {
                skipField(context, set.kind, maxDepth - 1);
            }
            break;
        }
        }
    }
    
}
