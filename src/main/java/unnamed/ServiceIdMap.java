/*
 * Maps a screen class to an array of string ids and resolves them through GameApp.strings only
 * when read, so the texts follow the string table loaded at that time. put replaces any earlier
 * array stored for the same class.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;

/**
 * The text ids shown for a screen class: hints on the loading screen, notes in the dealership.
 */
public final class ServiceIdMap {
    private final Hashtable texts = new Hashtable();
    private final Random random = new Random();

    public final void put(Class type, short[] ids) {
        texts.put(type, ids);
    }

    /**
     * One of the class's texts, picked at random; empty when the class has none.
     */
    public final String lookupText(Class type) {
        short[] ids = (short[]) texts.get(type);
        if (ids == null || ids.length == 0) {
            return "";
        }
        // >>> 1 clears the sign bit so the modulo is never negative; example: a nextInt of -7
        // becomes a large positive int, and % length gives an index in range.
        return GameApp.strings.getString(ids[(random.nextInt() >>> 1) % ids.length]);
    }

    /**
     * All of the class's texts, one paragraph each.
     */
    public final String getList(Class type) {
        short[] ids = (short[]) texts.get(type);
        StringBuffer list = new StringBuffer();
        // A class with no entry yields an empty string; texts are joined by single newlines with
        // none at the end.
        for (int i = 0; ids != null && i < ids.length; ++i) {
            if (i > 0) {
                list.append('\n');
            }
            list.append(GameApp.strings.getString(ids[i]));
        }
        return list.toString();
    }
}
