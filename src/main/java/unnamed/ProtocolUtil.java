/*
 * Skips one encoded value by reading it from a Context and discarding it. Scalars take a single
 * read. Lists, sets and maps read a header and skip each element, and structs skip fields until
 * one has tag 0; each nested level lowers the depth by one. Codes the switch does not handle read
 * nothing.
 */
package unnamed;

public final class ProtocolUtil {
  
    /**
     * Integer.MAX_VALUE leaves the public entry practically unbounded in depth.
     */
    private static int defaultMaxDepth = Integer.MAX_VALUE;
    
    // reads and discards a value of the given wire type
    public static void skipField(Context context, byte type)
            throws ParseException { 
        skipField(context, type, defaultMaxDepth);
    }
    
    private static void skipField(Context context, byte type, int depth)
            throws ParseException {
        Coord map;
        ViewState list;
        ByteIntHolder set;
        
        // Nesting past the allowed depth throws ParseException; at depth 1 a scalar still passes,
        // but the elements of a non-empty list fail.
        if (depth <= 0) {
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
            list = context.readListBegin();
            for (int i = 0; i < list.size; i++) {
                skipField(context, list.elementType, depth - 1);
            }
            break;
        }
        case 11: {
            context.readString();
            break;
        }
        case 12: {
            PackedValue field;
            context.readStructBegin();
            // The field's tag is passed on as the wire type to skip; tag 0 marks the end of the
            // struct.
            while ((field = context.readFieldBegin()).tag != 0) {
                skipField(context, field.tag, depth - 1);
            }
            break;
        }
        case 13: {
            map = context.readMapBegin();
            for (int i = 0; i < map.size; i++) {
                skipField(context, map.keyType, depth - 1);
                skipField(context, map.valueType, depth - 1);
            }
            break;
        }
        case 14: {
            set = context.readSetBegin();
            for (int i = 0; i < set.value; i++) {
                skipField(context, set.kind, depth - 1);
            }
            break;
        }
        }
    }
    
}
