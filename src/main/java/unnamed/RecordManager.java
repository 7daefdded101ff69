/*
 * Serves rating pages through a cache held per manager, keyed by level with world pages offset by
 * 1000 so both modes share one table. requestItem answers from that cache or starts a
 * RecordFetchTask, and both paths feed a RecordListCallback wrapped around the caller's callback.
 * The static helpers take the manager as an argument and work on its records vector, numbering
 * rows, marking the player's rows or building a marked row for the player; playerName resolves
 * NetworkApi by class name on first use.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The ratings table's pages: the world (mode 1) or country (mode 0) Elo top list of one level,
 * fetched once and kept until clearCache, turned into RankEntry rows with the player's own row
 * marked.
 */
public class RecordManager extends BaseApi {
    /**
     * Holds the NetworkApi Class once playerName has loaded it; null until then.
     */
    static Class networkApiClass;
    final Vector records = new Vector();
    private final Hashtable cache = new Hashtable();
    /**
     * One comparator shared by all managers and handed out through getRankComparator.
     */
    private static final EntryComparator rankComparator = new ScoreComparator();

    public final void clearCache() {
        cache.clear();
    }

    /**
     * Without a connection the callback gets null at once. A cached page is delivered on this
     * thread, any other is fetched on a worker thread.
     */
    public final void requestItem(int level, int mode, NameCallback callback) {
        NameCallback pageCallback = new RecordListCallback(this, callback);
        // Key example: level 5 in world mode is 1005, in country mode 5; the two modes' keys stay
        // distinct only while levels are below 1000.
        Object page = cache.get(new Integer(mode == 1 ? level + 1000 : level));
        if (page != null) {
            pageCallback.onResult(page);
        } else if (!GameApp.connection.isAvailable()) {
            // The raw callback is used here, not pageCallback, so the caller receives null
            // directly instead of a page.
            callback.onResult(null);
        } else {
            GameApp.runInThread(new RecordFetchTask(this, mode, level, pageCallback));
        }
    }

    static Hashtable getCache(RecordManager owner) {
        return owner.cache;
    }

    static EntryComparator getRankComparator() {
        return rankComparator;
    }

    /**
     * Numbers the rows from 1 in their present order; with keepPlayer false the player's marks
     * are cleared too.
     */
    static void renumberRecords(RecordManager owner, boolean keepPlayer) {
        for (int i = 0; i < owner.records.size(); i++) {
            RankEntry entry = (RankEntry) owner.records.elementAt(i);
            // Positions follow the vector's current order, so any sorting has to happen before
            // this; three rows get 1, 2 and 3.
            entry.position = i + 1;
            if (!keepPlayer) {
                entry.highlighted = false;
            }
        }
    }

    /**
     * Marks the rows carrying the player's name; true when there was one.
     */
    static boolean markCurrentPlayer(RecordManager owner) {
        String name = playerName();
        boolean found = false;
        for (int i = 0; i < owner.records.size(); i++) {
            RankEntry entry = (RankEntry) owner.records.elementAt(i);
            // A null name marks nothing; every row with an equal name is marked, so duplicate
            // names are all highlighted.
            if (name != null && name.equals(entry.name)) {
                entry.highlighted = true;
                found = true;
            }
        }
        return found;
    }

    static RankEntry createPlayerRecord(RecordManager owner) {
        RankEntry entry = new RankEntry();
        entry.name = playerName();
        entry.highlighted = true;
        return entry;
    }

    private static String playerName() {
        // Loads the Class on the first call and reuses it afterwards; a missing class surfaces as
        // NoClassDefFoundError from loadClass.
        Class type = networkApiClass == null ? (networkApiClass = loadClass("unnamed.NetworkApi")) : networkApiClass;
        return ((NetworkApi) GameApp.registry.get(type)).readName();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into an Error so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
