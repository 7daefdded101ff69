/*
 * Sends race results and reads Elo ratings through NetworkApi. Ratings and their changes are kept
 * in three PropertyStore files, keyed by the truck's level index. sendOnlineRecord packs the
 * race's truck and event log into bytes and sends them with a callback; offline, it fires
 * onlineRecordSentEvent at once with a default payload. Static helpers give callback classes
 * access to the stores and to event firing. The stores are created in onStart, so it must run
 * before any method that uses them.
 */
package unnamed;

public class lq extends BaseApi {
    private static String eventPrefix;
    public static final String onlineRecordSentEvent;
    private PropertyStore ratingStore;
    private PropertyStore localDiffStore;
    private PropertyStore serverDiffStore;
    private NameCallback recordCallback;
    private static Class selfClass;
    private static Class raceClass;
    private static Class raceLogClass;
    private static Class networkApiClass;
    
    public lq() {
        // This handler has no truck and serves every send whose mode is not eloBattle.
        this.recordCallback = new TruckPurchaseHandler(this, null);
    }
    
    protected final void onStart() {
    	super.onStart();
    	// Each store is tied to its own save file.
    	this.ratingStore = new PropertyStore("OnlineApiRating.save");
    	this.localDiffStore = new PropertyStore("OnlineApiLocalDiff.save");
    	this.serverDiffStore = new PropertyStore("OnlineApiServerDiff.save");
    }
    
    /**
     * The level sent is getMaxLevel minus 1, so a truck whose max level is 3 is sent as 2.
     */
    public final void sendOnlineRecord(final Object mode) {
        Class raceType;
        if ((raceType = lq.raceClass) == null) {
            raceType = (lq.raceClass = loadClass("unnamed.dy"));
        }
        final dy race = (dy)GameApp.registry.get(raceType);
        final Driver truck = race.getTruck();
        final int distance = race.getDistance();
        // Offline, nothing is sent. The event still reports eloBattle with Success, accepted and
        // no rating, whatever mode was passed.
        if (!GameApp.connection.isAvailable()) {
            this.fireRecordSent();
            return;
        }
        // The payload holds the truck first, then the event log.
        final Response response = new Response();
        response.write(truck);
        Class logType;
        if ((logType = lq.raceLogClass) == null) {
            logType = (lq.raceLogClass = loadClass("unnamed.dh"));
        }
        response.write(((dh)GameApp.registry.get(logType)).getEventLog());
        final byte[] bytes = response.toBytes();
        NameCallback update;
        // Results for eloBattle go to a TruckPurchaseHandler bound to this truck. All others
        // share recordCallback.
        if (mode == ValueConstants.eloBattle) {
            update = new TruckPurchaseHandler(this, truck);
        }
        else {
            update = this.recordCallback;
        }
        Class networkType;
        if ((networkType = lq.networkApiClass) == null) {
            networkType = (lq.networkApiClass = loadClass("unnamed.NetworkApi"));
        }
        ((NetworkApi)GameApp.registry.get(networkType)).sendQuickBattle(mode, truck.getMaxLevel() - 1, distance, truck.getTicks(), bytes, update);
    }
    
    /**
     * Asks the server for the player's Elo at the truck's level and keeps it, with its change
     * since the last one kept, under the truck's class. Offline nothing is asked.
     */
    public final void sendOnlineRating(final Driver car) {
        if (!GameApp.connection.isAvailable() || NetworkApi.readUid() == null) {
            return;
        }
        Class type;
        if ((type = lq.networkApiClass) == null) {
            type = (lq.networkApiClass = loadClass("unnamed.NetworkApi"));
        }
        final lq sender = this;
        ((NetworkApi)GameApp.registry.get(type)).fetchRating(NetworkApi.readUid(), car.getMaxLevel() - 1, new NameCallback() {
            // Null or negative results are ignored. For a level with no stored rating, getInt
            // falls back to the new value, so the change stored is 0. With 1200 stored and 1250
            // received, the stored change is 50.
            public void onResult(final Object result) {
                if (result == null || ((Integer)result).intValue() < 0) {
                    return;
                }
                final Integer key = new Integer(car.getLevelIndex());
                final int rating = ((Integer)result).intValue();
                final int previous = sender.ratingStore.getInt(key, rating);
                sender.serverDiffStore.putInt(key, rating - previous);
                sender.serverDiffStore.save();
                // The rating is overwritten only after the change has been computed from the old
                // value.
                sender.ratingStore.putInt(key, rating);
                sender.ratingStore.save();
            }
        });
    }

    private void fireRecordSent() {
        this.fireEvent(lq.onlineRecordSentEvent, new Object[] { ValueConstants.eloBattle, null, Boolean.FALSE, Boolean.TRUE, StatusCode.Success, null });
    }
    
    /**
     * Returns 0 when no change is stored for the level.
     */
    public final int getLocalDiff(final CarModel carModel) {
        return this.localDiffStore.getInt(new Integer(carModel.getLevelIndex()), 0);
    }
    
    /**
     * -1 means no rating has been stored for the level.
     */
    public final int getOnlineRating(final CarModel carModel) {
        return this.ratingStore.getInt(new Integer(carModel.getLevelIndex()), -1);
    }
    
    /**
     * Offline, the callback gets null at once; online, the result passes through wrapCallback's
     * ResultCallback.
     */
    public static void sendRequest(final Object mode, final int level, final int distance, final NameCallback nameCallback) {
        if (!GameApp.connection.isAvailable()) {
            nameCallback.onResult(null);
            return;
        }
        Class type;
        if ((type = lq.networkApiClass) == null) {
            type = (lq.networkApiClass = loadClass("unnamed.NetworkApi"));
        }
        ((NetworkApi)GameApp.registry.get(type)).fetchOnlineRace(mode, level, distance, wrapCallback(nameCallback));
    }
    
    public static Listener wrapCallback(final NameCallback nameCallback) {
        return new ResultCallback(nameCallback);
    }
    
    private static Class loadClass(final String className) {
    	try {
        	return Class.forName(className);
        }
    	catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Lets other classes fire the default offline-style report through the private fireRecordSent.
     */
    static void notifyRecordSent(final lq sender) {
        sender.fireRecordSent();
    }

    /**
     * Event arguments: mode, new rating, rating went up, accepted, status, race.
     */
    static void fireRecordSent(final lq sender, final RecordEntry entry) {
        // A ratingDiff of 0 reports the rating as not up, and any status other than Success
        // reports the record as not accepted.
        sender.fireEvent(lq.onlineRecordSentEvent, new Object[] { ValueConstants.eloBattle, new Integer(entry.rating), entry.ratingDiff > 0 ? Boolean.TRUE : Boolean.FALSE, entry.error == StatusCode.Success ? Boolean.TRUE : Boolean.FALSE, entry.error, entry.payload });
    }

    /**
     * These accessors let callback classes use the stores; each returns null before onStart.
     */
    static PropertyStore getRatingStore(final lq sender) {
        return sender.ratingStore;
    }

    static PropertyStore getLocalDiffStore(final lq sender) {
        return sender.localDiffStore;
    }

    static PropertyStore getServerDiffStore(final lq sender) {
        return sender.serverDiffStore;
    }

    static {
        // Event names follow the same pattern as in lo, such as
        // unnamed.lqEVENT_ONLINE_RECORD_SENT.
        eventPrefix = ((lq.selfClass == null) ? (lq.selfClass = loadClass("unnamed.lq")) : lq.selfClass).getName();
        onlineRecordSentEvent = new StringBuffer().append(lq.eventPrefix).append("EVENT_ONLINE_RECORD_SENT").toString();
        // the rating-change event name is built here but not kept
        new StringBuffer().append(lq.eventPrefix).append("EVENT_ONLINE_RATING_CHANGE").toString();
    }
    
}
