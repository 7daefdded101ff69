package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EventStore
{

    public EventStore()
    {
        // The recorder is looked up once per store. Its Class is resolved on first use and then
        // cached in a static field.
        recorder = (hb)GameApp.registry.get(recorderClass != null ? recorderClass : (recorderClass = loadClass("unnamed.hb")));
    }

    /**
     * read() consumes fields in exactly this order, so the two methods must change together.
     */
    public static void write(final Driver truck, final DataOutputStream output) throws IOException
    {
        output.writeInt(truck.tuning.tier);
        output.writeLong(truck.getCreationTime());
        GridCell position = truck.getPosition2();
        output.writeInt(position.row);
        output.writeInt(position.column);
        GridCell target = truck.getTarget();
        output.writeInt(target.row);
        output.writeInt(target.column);
        // Fitted part ids, then owned part ids. Lengths go out as one byte and readByte is
        // signed, so arrays longer than 127 do not read back.
        int flags[] = truck.getStats().getSlots();
        output.writeByte(flags.length);
        for(int i = 0; i < flags.length; i++)
            output.writeInt(flags[i]);

        int gearRatios[] = truck.getStats().getOwned();        
        output.writeByte(gearRatios.length);
        
        for(int i = 0; i < gearRatios.length; i++)
            output.writeInt(gearRatios[i]);        
        
        // writeUTF needs a non-null label.
        output.writeUTF(truck.getLabel());
        output.writeLong(truck.getStamp());
        truck.getConfig().write(output);
    }

    public final Driver read(final DataInputStream stream)
        throws IOException
    {
        // The first int is the tier that write() stored.
        Driver truck = recorder.buildTruckWithSlot(stream.readInt(), 1);
        truck.setCreationTime(stream.readLong());
        // Java evaluates arguments left to right, so row is read before column.
        GridCell position = new GridCell(stream.readInt(), stream.readInt()); 
        truck.getPosition2().copyFrom(position);
        GridCell target   = new GridCell(stream.readInt(), stream.readInt());      
        truck.getTarget().copyFrom(target);
        int[] flags = new int[stream.readByte()];
        for(int i = 0; i < flags.length; i++)
            flags[i] = stream.readInt();
        truck.getStats().setSlots(flags);
        int[] gearRatios = new int[stream.readByte()];
        for(int i = 0; i < gearRatios.length; i++)
            gearRatios[i] = stream.readInt();
        
        truck.getStats().setOwned(gearRatios);
        truck.setLabel(stream.readUTF());
        truck.setStamp(stream.readLong());
        // The config is applied before applyTuning runs.
        truck.setConfig(Profile.read(stream));
        truck.applyTuning();

        ((InsuranceFeature)GameApp.registry.get(historyClass != null ? historyClass : (historyClass = loadClass("unnamed.InsuranceFeature")))).markRepairedItems(truck);
        return truck;
    }

    private static Class loadClass(final String name)
    {
        try
        {return Class.forName(name);}
        catch(final ClassNotFoundException e)
        {throw new NoClassDefFoundError(e.getMessage());}
    }

    private final hb recorder;
    private static Class recorderClass;
    private static Class historyClass;
}
