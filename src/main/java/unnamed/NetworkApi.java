package unnamed;

import java.io.InputStream;

/**
 * Wraps the online service calls. Most calls run on a worker thread and report back through
 * callbacks or attribute events.
 */
public class NetworkApi extends BaseApi {

    private static Class selfClass;
    /**
     * Event names are prefixed with the class name, so they differ from other classes' event
     * names.
     */
    private static String className = (selfClass == null ? (selfClass = loadClass("unnamed.NetworkApi")) : selfClass).getName();
    public static final String eventTimeProvided = className + "EVENT_TIME_PROVIDED";
    public static final String eventNameChanged = className + "EVENT_NAME_CHANGED";
    public static final String eventRegistered = className + "EVENT_REGISTERED";

    static {
        new StringBuffer().append(className).append("EVENT_RESTORE_DATA_SET").toString();
    }

    public static String eventNetworkError = className + "EVENT_NETWORK_ERROR";

    private String playerName = "Player";
    private int nameMaxLength = 15;
    private int retriesLeft = 20;
    private String generatedName;
    private static final ErrorCode[] statTypes = {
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
    private static final StatusCode[] trackTypes = {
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
    private static final RecordEntry defaultEntry = new RecordEntry(0, 0, StatusCode.Success, null, 0);
    private final Runnable registerTask = new NetworkRequestTask(this);
    private final Runnable refreshTask = new RetryTask(this);

    /**
     * The refresh task always starts. Registration runs only when no password is stored yet.
     */
    public final void start() {
        GameApp.runInThread(refreshTask);

        // Make sure we register with service at start
        if (!hasCredentials()) {            
            generateName();
            generatedName = LocalizedStrings.getLanguageCode();
            if (IntConstants.isBlank(generatedName)) {
                // "PI" is used when no language code is available.
                generatedName = "PI";
            }
            GameApp.runInThread(registerTask);
        }
    }

    private static String readPassword() {
        return GameApp.settings.getString("KEY_NETW_PASS", null);
    }

    public static String readUid() {
        return GameApp.settings.getString("KEY_NETW_UID", null);
    }

    /**
     * Any non-blank stored password counts as registered.
     */
    public final boolean hasCredentials() {
        return !IntConstants.isBlank(readPassword());
    }

    public static String readCountry() {
        return GameApp.settings.getString("KEY_NETW_COUNTRY", "");
    }

    public final String readName() {
        return GameApp.settings.getString("KEY_NETW_NAME", playerName);
    }

    /**
     * Keeps only ASCII letters, then appends MathUtil.randomInt(1, 9) values until there are at
     * least 15 chars. E.g. "Player" keeps its six letters before the digits are added.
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

    public final void fetchRecords(Object context, int run, int track, Listener callback) {
        if (!hasCredentials()) {
            callback.dispatch(null, null); //NB fail here
            return;
        }
        GameApp.runInThread(new OnlineGameTask(this, context, run, track, callback));
    }

    public final void checkName(String name, int limit, NameCallback callback) {
        if (name == null) {
            // A null name is answered at once with null, without a request.
            callback.onResult(null);
            return;
        }

        GameApp.runInThread(new RatingFetchTask(this, name, limit, callback));
    }

    /**
     * Refreshes the stored name and country from the server, then fires eventNameChanged. API
     * errors are only logged.
     */
    public final void registerAccount() {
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

    public final void fetchProfile(NameCallback callback) {
        if (!hasCredentials()) {
            callback.onResult(null);
            return;
        }
        GameApp.runInThread(new DataFetchTask(this, callback));
    }

    public final void fetchRankings(int type, int report, Listener callback) {
        GameApp.runInThread(new DataLoadTask(this, type, report, callback));
    }

    /**
     * With null data or no credentials it returns without calling the callback.
     */
    public final void uploadData(int mode, int count, int duration, byte[] data, NameCallback callback) {
        if (data == null) {
            return;
        }
        if (!hasCredentials()) {
            return;
        }

        GameApp.runInThread(new ResultDeliveryTask(this, callback, mode, count, duration, data));
    }

    public final void submitData(Object speed, int distance, int player, int ai, byte[] video, NameCallback callback) {
        if (video == null) {
            return;
        }
        if (!hasCredentials()) {
            return;
        }
        GameApp.runInThread(new QuickBattleSender(this, speed, distance, player, ai, video, callback));
    }

    public final DelimitedText fetchPage(int count) {
        DelimitedText inTxtPage = new DelimitedText();
        try {
            // Passes count - 1, e.g. 1 becomes 0. Returns null when the API call fails.
            inTxtPage.setText(EloApi.fetchEloTop(readPassword(), count - 1));
            return inTxtPage;
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final DelimitedText fetchOtherPage(int count) {
        DelimitedText inTxtPage = new DelimitedText();
        try {
            inTxtPage.setText(EloApi.fetchEloCountryTop(readPassword(), count - 1));
            return inTxtPage;
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DelimitedText fetchRecord(int type, int index) {
        DelimitedText inTxtPage = new DelimitedText();
        try {
            inTxtPage.setText(BattleService.fetchDailyTop(0, type - 1, index, 0));
            return inTxtPage;
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true once the request is queued, not once the name has changed. An unchanged name or
     * a missing password sends nothing.
     */
    public final boolean changeName(String name) {
        new StringBuffer().append("NetworkApi.changeName() ").append(name).toString();
        if (name.equals(readName())) {
            return false;
        }
        final String b;
        if ((b = readPassword()) == null) {
            return false;
        }
        GameApp.runInThread(new ChangeRequestTask(this, b, name));
        return true;
    }

    public static InputStream openStream(String url) {
        try {
            // Any failure to open the stream gives null.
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
     * Always three entries in order; a text that is absent becomes null.
     */
    String[] readReplyTexts(ServerReply reply) {
        String first = reply.hasFirstText() ? reply.getFirstText() : null;
        String second = reply.hasSecondText() ? reply.getSecondText() : null;
        String third = reply.hasThirdText() ? reply.getThirdText() : null;
        return new String[]{first, second, third};
    }

    /**
     * The stored password is the value hasCredentials() checks.
     */
    void saveUser(UserResponse user) {
        GameApp.settings.put("KEY_NETW_UID", user.getUid());
        GameApp.settings.setNetworkName(user.getName());
        GameApp.settings.put("KEY_NETW_PASS", user.getPassword());
        GameApp.settings.setNetworkCountry(user.getCountry());
    }

    /**
     * Each known code maps to the text with the same number. Other codes give null.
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
        GameApp.runOnQueue(new TimeEventTask(this, time));
    }

    /**
     * Accessors for the tasks in this package. selfClass counts registration attempts down and
     * is non-zero while attempts are left.
     */
    static int selfClass(NetworkApi api) {
        return api.retriesLeft > 0 ? api.retriesLeft-- : 0;
    }

    static void setUser(NetworkApi api, UserResponse user) {
        api.saveUser(user);
    }

    /**
     * Replaces the country code sent with the next registration.
     */
    static void setUser(NetworkApi api, String country) {
        api.generatedName = country;
    }

    static String getName(NetworkApi api) {
        return api.playerName;
    }

    static String getPassword(NetworkApi api) {
        return api.generatedName;
    }

    static Runnable getRetryTask(NetworkApi api) {
        return api.registerTask;
    }

    /**
     * A refused name is replaced by a fresh "Player" name with other digits.
     */
    static void resetRetries(NetworkApi api) {
        api.playerName = "Player";
        api.generateName();
    }

    static String getClient(NetworkApi api) {
        return readPassword();
    }

    static String serialize(NetworkApi api) {
        return readPassword();
    }

    static RecordEntry getRegisterTask() {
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
     * The status a refused result stands for: statTypes[i] maps to trackTypes[i]; any other error
     * gives null.
     */
    static StatusCode toStatus(ErrorCode error) {
        for (int i = 0; i < statTypes.length; i++) {
            if (statTypes[i] == error) {
                return trackTypes[i];
            }
        }
        return null;
    }

    final void sendEvent(String event, Object data) {
        fireEvent(event, data);
    }
}
