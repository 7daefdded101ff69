package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A cache for storing the various different tunings a user makes to each car.
 * Cached tunings are kept on the user's phone in one record.
 */
public final class TuningCache {
	public final static String[] labels = {
		"1/4", "1/2", "1", "Test", 
		"1/4", "1/2", "1", "Stock" };
	
	/**
	 * Maps a boxed profile id to a seven-slot array of encoded tunings, one slot per mode; unused
	 * slots stay null.
	 */
	private static Hashtable cache = new Hashtable();

	
	/**
	 * Stores p in the slot for mode and rewrites the whole record from every cached car. mode must
	 * be 0 to 6; other values throw, since the indexing is outside any try.
	 */
	public static boolean saveTuning(Profile p, int mode) { 
		if (p == null) { return false; }
		
		// Get the flat byte array encoding the new tuning
		byte[] profileData;
		try {
			ByteArrayOutputStream bytes = 
				new ByteArrayOutputStream();
			DataOutputStream stream = 
				new DataOutputStream(bytes);
			
			// Write the profile data
			p.write(stream);
			
			profileData = bytes.toByteArray();		
			
			stream.close();
			bytes.close();
		} catch (Exception e) {
			// Can't encode it. Don't worry about it.
			e.printStackTrace();
			return false;
		}

		// The saved record is read into the cache first, so the rewrite below keeps the other cars.
		loadTuning(p.id);

		// Hashtable keys must be objects; the slot array is created the first time an id is saved.
		Long key = new Long(p.id);
		byte[][] tunings = (byte[][]) cache.get(key);
		if (tunings == null) {
			tunings = new byte[7][];
			cache.put(key, tunings);
		}
		
		tunings[mode] = profileData;
		
		// Write the data to the record store
		try {
			ByteArrayOutputStream bytes = 
					new ByteArrayOutputStream();
		
			DataOutputStream stream = 
				new DataOutputStream(bytes);

			// Record layout: short car count; per car a long id and a byte slot count; per slot a
			// byte index, a short length and the bytes. One car with 10- and 20-byte tunings takes
			// 2+8+1+13+23 = 47 bytes.
			stream.writeShort(cache.size());
			Enumeration enumeration = cache.keys();
			while (enumeration.hasMoreElements()) {
				Long tuningKey = (Long) enumeration.nextElement();
				stream.writeLong(tuningKey.longValue());
				
				tunings = (byte[][]) cache.get(tuningKey);
				
				// Counted first because the count precedes the slots in the record.
				byte tCount = 0;
				for (int i = 0; i < 7; i++) {
					if (tunings[i] != null) { tCount++; }	
				}
			
				stream.writeByte(tCount);
				for (int i = 0; i < 7; i++) {
					if (tunings[i] != null) {
						stream.writeByte(i);
						stream.writeShort(tunings[i].length);
						stream.write(tunings[i]);
					}
				}
			}

			// Write the record
			SystemUtils.writeRecord("tuning", 
					bytes.toByteArray());
			
			// And close the data stream
			stream.close();
			bytes.close();
		} catch (Exception e) {
			// Bad news
			e.printStackTrace();
			return false;
		}

		// Success
		return true;
	}
	
	/**
	 * Returns seven slots indexed by mode, null where nothing is cached or decoding failed; an
	 * unknown id gives all nulls.
	 */
	public static Profile []loadTuning(long id) {
		// Read the cache from the record store if it isn't ready yet
		if (cache.isEmpty()) {
			byte[] data = SystemUtils.readRecord("tuning");
			
			if (data != null) {
				try {
					ByteArrayInputStream bytes = 
						new ByteArrayInputStream(data);
					DataInputStream stream = 
						new DataInputStream(bytes);
					
					short tuningCount = stream.readShort();
					for (int i = 0; i < tuningCount; i++) {
						long uid = stream.readLong();
						
						byte[][] tunings = new byte[7][];
						int tCount = stream.readByte();
						for (int t = 0; t < tCount; t++) {
							int tune = stream.readByte();
							tunings[tune] = 
								new byte[stream.readShort()];
							
							stream.read(tunings[tune]);
						}
						
						// Cars decoded before a failure stay in the cache.
						cache.put(new Long(uid), tunings);
					}
					
					stream.close();
					bytes.close();
				} catch (Exception e) {
					// Can't read it; keep whatever was loaded so far
					e.printStackTrace();
				}
			}
		}
		
		// Produce the necessary profiles
		Profile[] profiles = new Profile[7];
		Long key = new Long(id);
		byte[][] tunings = (byte[][]) cache.get(key);
		
		if (tunings != null) {
			for (int i = 0; i < 7; i++) {
				if (tunings[i] != null) {
					try {
						// Create an input stream for the 
						// cached data
						ByteArrayInputStream bytes = 
							new ByteArrayInputStream(
									tunings[i]);
						DataInputStream stream = 
							new DataInputStream(bytes);
						
						// Read the profile from the 
						// cache
						profiles[i] = Profile.read(stream);
						
						stream.close();
						bytes.close();
					} catch (Exception e) {
						// Can't read. This profile just
						// wasn't read
						e.printStackTrace();
					}
				}
			}
		}
		
		return profiles;
	}
}
