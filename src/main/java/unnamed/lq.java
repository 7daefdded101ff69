package unnamed;

/**
 * Sends race results online and keeps rating and rating-difference values, each store saved in its
 * own file.
 */
public class lq extends BaseApi {
    private static String eventPrefix;
    public static final String onlineRecordSentEvent;
    private PropertyStore ratingStore;
    private PropertyStore localDiffStore;
    private PropertyStore serverDiffStore;
    private NameCallback recordCallback;
    private static Class lqClass;
    private static Class dyClass;
    private static Class dhClass;
    private static Class gkClass;
    
    public lq() {
        this.recordCallback = new RecordSentHandler(this, null);
    }
    
    /**
     * Stores are opened here rather than in the constructor, so they are null until dependencies
     * are initialised.
     */
    protected final void onStart() {
    	super.onStart();
    	this.ratingStore = new PropertyStore("OnlineApiRating.save");
    	this.localDiffStore = new PropertyStore("OnlineApiLocalDiff.save");
    	this.serverDiffStore = new PropertyStore("OnlineApiServerDiff.save");
    }
    
    public final void sendOnlineRecord(final Object o) {
        Class loadClass;
        if ((loadClass = lq.dyClass) == null) {
            loadClass = (lq.dyClass = loadClass("unnamed.dy"));
        }
        final dy race = (dy)GameApp.registry.get(loadClass);
        final Driver track = race.getTruck();
        final int startPosition = race.getDistance();
        final Driver driver = track;
        final Object o2 = o;
        final lq onlineRecordSender = this;
        // Without resources, the sent event fires at once with a success status, so listeners
        // never wait on a network reply.
        if (!GameApp.connection.isAvailable()) {
            onlineRecordSender.fireRecordSent();
            return;
        }
        final Response response = new Response();
        response.write(driver);
        Class loadClass2;
        if ((loadClass2 = lq.dhClass) == null) {
            loadClass2 = (lq.dhClass = loadClass("unnamed.dh"));
        }
        response.write(((dh)GameApp.registry.get(loadClass2)).getEventLog());
        final byte[] bytes = response.toBytes();
        NameCallback update;
        // Results for eloBattle go to a RecordSentHandler bound to this driver. All others
        // share recordCallback.
        if (o2 == ValueConstants.eloBattle) {
            update = new RecordSentHandler(onlineRecordSender, driver);
        }
        else {
            update = onlineRecordSender.recordCallback;
        }
        Class loadClass3;
        if ((loadClass3 = lq.gkClass) == null) {
            loadClass3 = (lq.gkClass = loadClass("unnamed.NetworkApi"));
        }
        ((NetworkApi)GameApp.registry.get(loadClass3)).sendQuickBattle(o2, driver.getMaxLevel() - 1, startPosition, driver.getTicks(), bytes, update);
    }
    
    /**
     * Asks the server for the player's Elo at the truck's level and keeps it, with its change
     * since the last one kept, under the truck's class. Offline nothing is asked.
     */
    public final void sendOnlineRating(final Driver car) {
        if (!GameApp.connection.isAvailable() || NetworkApi.readUid() == null) {
            return;
        }
        Class loadClass;
        if ((loadClass = lq.gkClass) == null) {
            loadClass = (lq.gkClass = loadClass("unnamed.NetworkApi"));
        }
        final lq sender = this;
        ((NetworkApi)GameApp.registry.get(loadClass)).fetchRating(NetworkApi.readUid(), car.getMaxLevel() - 1, new NameCallback() {
            public void onResult(final Object result) {
                if (result == null || ((Integer)result).intValue() < 0) {
                    return;
                }
                final Integer key = new Integer(car.getGearCount());
                final int rating = ((Integer)result).intValue();
                final int previous = sender.ratingStore.getInt(key, rating);
                sender.serverDiffStore.putInt(key, rating - previous);
                sender.serverDiffStore.save();
                sender.ratingStore.putInt(key, rating);
                sender.ratingStore.save();
            }
        });
    }

    private void fireRecordSent() {
        this.fireEvent(lq.onlineRecordSentEvent, new Object[] { ValueConstants.eloBattle, null, Boolean.FALSE, Boolean.TRUE, StatusCode.Success, null });
    }
    
    public final int getLocalDiff(final CarModel carModel) {
        // Stores are keyed by gear count. The local diff defaults to 0, while the rating defaults
        // to -1, meaning no rating stored yet.
        return this.localDiffStore.getInt(new Integer(carModel.getGearCount()), 0);
    }
    
    public final int getOnlineRating(final CarModel carModel) {
        return this.ratingStore.getInt(new Integer(carModel.getGearCount()), -1);
    }
    
    /**
     * Without resources, the callback receives null synchronously, so callbacks must accept null.
     */
    public static void sendRequest(final Object o, final int n, final int n2, final NameCallback nameCallback) {
        if (!GameApp.connection.isAvailable()) {
            nameCallback.onResult(null);
            return;
        }
        Class loadClass;
        if ((loadClass = lq.gkClass) == null) {
            loadClass = (lq.gkClass = loadClass("unnamed.NetworkApi"));
        }
        ((NetworkApi)GameApp.registry.get(loadClass)).fetchOnlineRace(o, n, n2, wrapCallback(nameCallback));
    }
    
    public static Listener wrapCallback(final NameCallback nameCallback) {
        return new ResultCallback(nameCallback);
    }
    
    private static Class loadClass(final String s) {
    	Class<?> forName = null;
    	try {
        	forName = Class.forName(s);
        }
    	catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return forName;
    }

    /**
     * Static accessors let the helper callback classes reach this screen's private stores and
     * event.
     */
    static void notifyRecordSent(final lq sender) {
        sender.fireRecordSent();
    }

    /**
     * Event arguments: mode, new rating, rating went up, accepted, status, race.
     */
    static void fireRecordSent(final lq sender, final RecordEntry entry) {
        sender.fireEvent(lq.onlineRecordSentEvent, new Object[] { ValueConstants.eloBattle, new Integer(entry.rating), entry.ratingDiff > 0 ? Boolean.TRUE : Boolean.FALSE, entry.error == StatusCode.Success ? Boolean.TRUE : Boolean.FALSE, entry.error, entry.payload });
    }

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
        eventPrefix = ((lq.lqClass == null) ? (lq.lqClass = loadClass("unnamed.lq")) : lq.lqClass).getName();
        onlineRecordSentEvent = new StringBuffer().append(lq.eventPrefix).append("EVENT_ONLINE_RECORD_SENT").toString();
        // the rating-change event name is built here but not kept
        new StringBuffer().append(lq.eventPrefix).append("EVENT_ONLINE_RATING_CHANGE").toString();
    }
    
}
