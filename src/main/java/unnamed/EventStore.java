/*
 * Writes a Driver to a DataOutputStream and rebuilds one from a DataInputStream, with both sides
 * using the same field order: tier, creation time, body colours, disk colours, fitted part ids,
 * owned part ids, label, stamp and then the config profile. write is static and needs only the
 * driver. read needs an instance, because the truck is built through the registry object that the
 * constructor fetches. After rebuilding, read applies tuning and passes the truck to
 * InsuranceFeature.markRepairedItems. Any field added to one method must go to the same place in
 * the other, or every later field is read from the wrong bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EventStore
{

    public EventStore()
    {
        // The truck manager is looked up once per store. Its Class is resolved on first use and then
        // cached in a static field.
        truckManager = (hb)GameApp.registry.get(truckManagerClass != null ? truckManagerClass : (truckManagerClass = loadClass("unnamed.hb")));
    }

    public static void write(final Driver truck, final DataOutputStream output) throws IOException
    {
        // The tier goes first because read needs it before anything else, to build the truck that
        // all later fields are restored into.
        output.writeInt(truck.tuning.tier);
        output.writeLong(truck.getCreationTime());
        GridCell position = truck.getBodyColors();
        output.writeInt(position.row);
        output.writeInt(position.column);
        GridCell target = truck.getDiskColors();
        output.writeInt(target.row);
        output.writeInt(target.column);
        // Fitted part ids, then owned part ids. Lengths go out as one byte and readByte is
        // signed, so arrays longer than 127 do not read back.
        int fitted[] = truck.getStats().getFittedIds();
        output.writeByte(fitted.length);
        for(int i = 0; i < fitted.length; i++)
            output.writeInt(fitted[i]);

        int owned[] = truck.getStats().getOwned();        
        output.writeByte(owned.length);
        
        for(int i = 0; i < owned.length; i++)
            output.writeInt(owned[i]);        
        
        // getLabel returns the tuning's display name when no label is set, so a truck read back
        // holds that name as an explicit label.
        output.writeUTF(truck.getLabel());
        output.writeLong(truck.getStamp());
        truck.getConfig().write(output);
    }

    public final Driver read(final DataInputStream stream)
        throws IOException
    {
        // The remaining fields overwrite the state of the truck that buildTruckWithSlot returns
        // for the stored tier.
        Driver truck = truckManager.buildTruckWithSlot(stream.readInt(), 1);
        truck.setCreationTime(stream.readLong());
        // Java evaluates arguments left to right, so the first int read becomes the row and the
        // second the column. This matches write's order.
        GridCell position = new GridCell(stream.readInt(), stream.readInt()); 
        truck.getBodyColors().copyFrom(position);
        GridCell target   = new GridCell(stream.readInt(), stream.readInt());      
        truck.getDiskColors().copyFrom(target);
        int[] fitted = new int[stream.readByte()];
        for(int i = 0; i < fitted.length; i++)
            fitted[i] = stream.readInt();
        truck.getStats().setFittedIds(fitted);
        int[] owned = new int[stream.readByte()];
        for(int i = 0; i < owned.length; i++)
            owned[i] = stream.readInt();
        
        truck.getStats().setOwned(owned);
        truck.setLabel(stream.readUTF());
        truck.setStamp(stream.readLong());
        truck.setConfig(Profile.read(stream));
        // applyTuning runs only after the parts, label, stamp and config are all restored, so it
        // sees the stored values rather than the builder's.
        truck.applyTuning();

        ((InsuranceFeature)GameApp.registry.get(insuranceFeatureClass != null ? insuranceFeatureClass : (insuranceFeatureClass = loadClass("unnamed.InsuranceFeature")))).markRepairedItems(truck);
        return truck;
    }

    /**
     * A missing class becomes a NoClassDefFoundError, an unchecked Error, so the callers that
     * cache lookups need no try block.
     */
    private static Class loadClass(final String name)
    {
        try
        {return Class.forName(name);}
        catch(final ClassNotFoundException e)
        {throw new NoClassDefFoundError(e.getMessage());}
    }

    private final hb truckManager;
    private static Class truckManagerClass;
    private static Class insuranceFeatureClass;
}
