/*
 * Acts as the client of an online game service: it registers a player and keeps the uid, password,
 * name and country in GameApp.settings. It also starts background tasks for races, ratings, daily
 * tops, results and name changes. Several entry points first check hasCredentials, a non-blank
 * stored password, and without one they return at once or answer the callback with null. start
 * runs the refresh task and, on first use, makes a name and country and runs the registration
 * task. Static package accessors let those task classes read and change this instance's state, and
 * results go out as events named with the class-name prefix.
 */
package unnamed;

import java.io.InputStream;

public class NetworkApi extends BaseApi {

    private static Class selfClass;
    /**
     * Event names are the class name with a suffix and no separator, e.g.
     * "unnamed.NetworkApiEVENT_NAME_CHANGED", which keeps them distinct from other classes'
     * events.
     */
    private static String className = (selfClass == null ? (selfClass = loadClass("unnamed.NetworkApi")) : selfClass).getName();
    public static final String eventTimeProvided = className + "EVENT_TIME_PROVIDED";
    public static final String eventNameChanged = className + "EVENT_NAME_CHANGED";
    public static final String eventRegistered = className + "EVENT_REGISTERED";

    static {
        new StringBuffer().append(className).append("EVENT_RESTORE_DATA_SET").toString();
    }

    public static String eventNetworkError = className + "EVENT_NETWORK_ERROR";

    /**
     * playerName starts as "Player" and is expanded by generateName; retriesLeft caps registration
     * attempts through takeAttempt; countryCode is what registration sends.
     */
    private String playerName = "Player";
    private int nameMaxLength = 15;
    private int retriesLeft = 20;
    private String countryCode;
    /**
     * refusalErrors and refusalStatuses are parallel arrays of 17 entries each; toStatus pairs
     * them by index, so any change must keep the two arrays in the same length and order.
     */
    private static final ErrorCode[] refusalErrors = {
        ErrorCode.DISQUALIFIED_921,
        ErrorCode.DISQUALIFIED_922,
        ErrorCode.DISQUALIFIED_923,
        ErrorCode.DISQUALIFIED_924,
        ErrorCode.DISQUALIFIED_925,
        ErrorCode.DISQUALIFIED_926,
        ErrorCode.DISQUALIFIED_927,
        ErrorCode.DISQUALIFIED_928,
        ErrorCode.DISQUALIFIED_929,
        ErrorCode.DISQUALIFIED_930,
        ErrorCode.DISQUALIFIED_931,
        ErrorCode.DISQUALIFIED_932,
        ErrorCode.DISQUALIFIED_933,
        ErrorCode.DISQUALIFIED_934,
        ErrorCode.DISQUALIFIED_935,
        ErrorCode.DISQUALIFIED_920,
        ErrorCode.DISTANCE_INCORRECT
    };
    private static final StatusCode[] refusalStatuses = {
        StatusCode.Pending,
        StatusCode.Failed,
        StatusCode.Timeout,
        StatusCode.Cancelled,
        StatusCode.Offline,
        StatusCode.Busy,
        StatusCode.Expired,
        StatusCode.Banned,
        StatusCode.Full,
        StatusCode.Locked,
        StatusCode.Retry,
        StatusCode.Maintenance,
        StatusCode.Outdated,
        StatusCode.Denied,
        StatusCode.Invalid,
        StatusCode.None,
        StatusCode.Unspecified
    };
    /**
     * One shared entry with zero values and Success status, handed out by getDefaultEntry.
     */
    private static final RecordEntry defaultEntry = new RecordEntry(0, 0, StatusCode.Success, null, 0);
    /**
     * Both tasks are created once per instance; getRegisterTask lets a task re-run registration.
     */
    private final Runnable registerTask = new NetworkRequestTask(this);
    private final Runnable refreshTask = new RetryTask(this);

    /**
     * The refresh task always runs; registration runs only when no password is stored yet.
     */
    public final void start() {
        GameApp.runInThread(refreshTask);

        // Make sure we register with service at start
        if (!hasCredentials()) {            
            generateName();
            countryCode = LocalizedStrings.getLanguageCode();
            // A blank language code falls back to "PI" so that registration always has a country.
            if (IntConstants.isBlank(countryCode)) {
                countryCode = "PI";
            }
            GameApp.runInThread(registerTask);
        }
    }

    /**
     * Credentials live in settings under these keys and are written by saveUser.
     */
    private static String readPassword() {
        return GameApp.settings.getString("KEY_NETW_PASS", null);
    }

    public static String readUid() {
        return GameApp.settings.getString("KEY_NETW_UID", null);
    }

    public final boolean hasCredentials() {
        // Only the password counts; a stored uid without a password does not count as registered.
        return !IntConstants.isBlank(readPassword());
    }

    public static String readCountry() {
        return GameApp.settings.getString("KEY_NETW_COUNTRY", "");
    }

    public final String readName() {
        // Falls back to the in-memory playerName until the server's name has been stored.
        return GameApp.settings.getString("KEY_NETW_NAME", playerName);
    }

    /**
     * Keeps only the ASCII letters of playerName, then appends random digits until the name is at
     * least 15 characters long, so "Player" gets nine digits. A name of 15 or more letters gets no
     * digits.
     */
    private void generateName() {
        String name = playerName;
        StringBuffer tmp = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
                tmp.append(c);
            }
        }

        while (tmp.length() < 15) {
            tmp.append(MathUtil.randomInt(1, 9));
        }

        playerName = tmp.toString();
    }

    public final void fetchOnlineRace(Object mode, int level, int distance, Listener callback) {
        if (!hasCredentials()) {
            // Without credentials the callback gets (null, null) at once on the calling thread.
            callback.dispatch(null, null); //NB fail here
            return;
        }
        GameApp.runInThread(new OnlineGameTask(this, mode, level, distance, callback));
    }

    public final void fetchRating(String uid, int level, NameCallback callback) {
        if (uid == null) {
            // A null uid is answered at once with null, without a request.
            callback.onResult(null);
            return;
        }

        GameApp.runInThread(new RatingFetchTask(this, uid, level, callback));
    }

    /**
     * Runs on the caller's thread. It stores the server's name and country, then fires
     * eventNameChanged with the stored name; an ApiException prints its trace and no event fires.
     */
    public final void refreshUser() {
        if (!hasCredentials()) {
            return;
        }
        try {
            GetUserRequest request;
            (request = new GetUserRequest()).setPassword(readPassword());
            UserResponse user = UserService.getUserInfo(request);
            GameApp.settings.setNetworkName(user.getName());
            GameApp.settings.setNetworkCountry(user.getCountry());
            fireEvent(eventNameChanged, readName());
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    public final void fetchCommands(NameCallback callback) {
        if (!hasCredentials()) {
            callback.onResult(null);
            return;
        }
        GameApp.runInThread(new DataFetchTask(this, callback));
    }

    /**
     * Starts without a credential check, unlike the other fetches.
     */
    public final void fetchDailyTop(int level, int distance, Listener callback) {
        GameApp.runInThread(new DataLoadTask(this, level, distance, callback));
    }

    public final void sendTournamentResult(int level, int distance, int time, byte[] data, NameCallback callback) {
        // A null blob or missing credentials drops the result silently, and the callback is never
        // called.
        if (data == null) {
            return;
        }
        if (!hasCredentials()) {
            return;
        }

        GameApp.runInThread(new ResultDeliveryTask(this, callback, level, distance, time, data));
    }

    public final void sendQuickBattle(Object mode, int level, int distance, int time, byte[] data, NameCallback callback) {
        if (data == null) {
            return;
        }
        if (!hasCredentials()) {
            return;
        }
        GameApp.runInThread(new QuickBattleSender(this, mode, level, distance, time, data, callback));
    }

    /**
     * Synchronous, on the caller's thread; the level is 1-based here and 0-based for the service.
     * Returns null when the call fails.
     */
    public final DelimitedText fetchPage(int level) {
        DelimitedText page = new DelimitedText();
        try {
            // Passes level - 1, e.g. 1 becomes 0. Returns null when the API call fails.
            page.setText(EloApi.fetchEloTop(readPassword(), level - 1));
            return page;
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as fetchPage, but for the country table.
     */
    public final DelimitedText fetchCountryPage(int level) {
        DelimitedText page = new DelimitedText();
        try {
            page.setText(EloApi.fetchEloCountryTop(readPassword(), level - 1));
            return page;
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static and without a password; the other two arguments are passed as 0.
     */
    public static DelimitedText readDailyTop(int level, int distance) {
        DelimitedText page = new DelimitedText();
        try {
            page.setText(BattleService.fetchDailyTop(0, level - 1, distance, 0));
            return page;
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false when the name is unchanged or no password is stored; true only means the
     * request task was started, not that the server accepted the name.
     */
    public final boolean changeName(String name) {
        new StringBuffer().append("NetworkApi.changeName() ").append(name).toString();
        if (name.equals(readName())) {
            return false;
        }
        final String password;
        if ((password = readPassword()) == null) {
            return false;
        }
        GameApp.runInThread(new ChangeRequestTask(this, password, name));
        return true;
    }

    /**
     * Returns null on any exception, so the caller must check for null.
     */
    public static InputStream openStream(String url) {
        try {
            return javax.microedition.io.Connector.openInputStream(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Always three entries, with null for each text the reply lacks.
     */
    String[] readReplyTexts(ServerReply reply) {
        String first = reply.hasFirstText() ? reply.getFirstText() : null;
        String second = reply.hasSecondText() ? reply.getSecondText() : null;
        String third = reply.hasThirdText() ? reply.getThirdText() : null;
        return new String[]{first, second, third};
    }

    /**
     * The uid and password go in through put, and the name and country through their own setters.
     */
    void saveUser(UserResponse user) {
        GameApp.settings.put("KEY_NETW_UID", user.getUid());
        GameApp.settings.setNetworkName(user.getName());
        GameApp.settings.put("KEY_NETW_PASS", user.getPassword());
        GameApp.settings.setNetworkCountry(user.getCountry());
    }

    /**
     * Maps known error codes to localized string ids; any other code gives null.
     */
    String getErrorText(ErrorCode code) {
        if (code == ErrorCode.NAME_TOO_SHORT) {
            return GameApp.strings.getString((short) 233);
        }
        if (code == ErrorCode.NAME_INCORRECT) {
            return GameApp.strings.getString((short) 232);
        }
        if (code == ErrorCode.GENERIC_ERROR) {
            return GameApp.strings.getString((short) 164);
        }
        if (code == ErrorCode.NAME_EXISTS) {
            return GameApp.strings.getString((short) 235);
        }
        if (code == ErrorCode.NAME_PROFANE) {
            return GameApp.strings.getString((short) 236);
        }
        if (code == ErrorCode.NAME_TOO_LONG) {
            return GameApp.strings.getString((short) 234);
        }
        if (code == ErrorCode.SERVER_BUSY) {
            return GameApp.strings.getString((short) 323);
        }
        if (code == ErrorCode.SERVER_CONNECTION_FAILED) {
            return GameApp.strings.getString((short) 321);
        }
        return null;
    }

    void postTimeEvent(long time) {
        // Queued with runOnQueue rather than started on a new thread.
        GameApp.runOnQueue(new TimeEventTask(this, time));
    }

    /**
     * Accessors for the tasks in this package. takeAttempt counts registration attempts down and
     * is non-zero while attempts are left.
     */
    static int takeAttempt(NetworkApi api) {
        // Returns the count before decrementing it: the first call gives 20 and leaves 19; after
        // 20 calls it returns 0 and the count stays at 0.
        return api.retriesLeft > 0 ? api.retriesLeft-- : 0;
    }

    static void setUser(NetworkApi api, UserResponse user) {
        api.saveUser(user);
    }

    /**
     * Replaces the country code sent with the next registration.
     */
    static void setCountryCode(NetworkApi api, String country) {
        api.countryCode = country;
    }

    static String getPlayerName(NetworkApi api) {
        return api.playerName;
    }

    static String getCountryCode(NetworkApi api) {
        return api.countryCode;
    }

    static Runnable getRegisterTask(NetworkApi api) {
        return api.registerTask;
    }

    /**
     * A refused name is replaced by a fresh "Player" name with other digits.
     */
    static void renewPlayerName(NetworkApi api) {
        api.playerName = "Player";
        api.generateName();
    }

    /**
     * Both accessors ignore api and return the stored password.
     */
    static String getPassword(NetworkApi api) {
        return readPassword();
    }

    static String getCommandsPassword(NetworkApi api) {
        return readPassword();
    }

    static RecordEntry getDefaultEntry() {
        return defaultEntry;
    }

    static String describeError(NetworkApi api, ErrorCode code) {
        return api.getErrorText(code);
    }

    /**
     * The downloaded race as the race session reads it: the uploaded blob with the opponent's
     * name, country and uid.
     */
    static Response wrapResult(NetworkApi api, BattleResponse battle) {
        return Response.fromServer(battle.getRace(), battle.getName(), battle.getCountry(), battle.getUid());
    }

    /**
     * The status a refused result stands for: refusalErrors[i] maps to refusalStatuses[i]; any
     * other error gives null.
     */
    static StatusCode toStatus(ErrorCode error) {
        // Linear search by identity; an error not in refusalErrors falls through to null.
        for (int i = 0; i < refusalErrors.length; i++) {
            if (refusalErrors[i] == error) {
                return refusalStatuses[i];
            }
        }
        return null;
    }

    /**
     * Lets the task classes fire events through this instance.
     */
    final void sendEvent(String event, Object data) {
        fireEvent(event, data);
    }
}
