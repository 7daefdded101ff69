package unnamed;

/**
 * <code>BattleService</code> contains service methods for battle related information from the server.
 */
public final class BattleService {

    /**
     * A single client shared by all calls.
     */
    private static final ServerClient client = new ServerClient();

    /**
     * Fetches a battle for the given level and distance.
     */
    public static BattleResponse fetchBattle(String password, int version, int level, int distance) throws ApiException {

        // The request always carries "version=2" and "event=0". Parse failures surface as
        // ApiException.
        byte[] reply = ServerClient.call(client, null, "getBattle", new String[]{"shootout_tourney", "version=2", "password=" + password, "level=" + level, "distance=" + distance, "event=" + 0});
        try {
            BattleResponse data = new BattleResponse();
            new ResponseParser().parseInto(data, reply);
            return data;
        } catch (ParseException e) {
            throw new ApiException();
        }

    }

    /**
     * Sends a battle result and returns the server's numeric reply.
     */
    public static int reportResult(String password, int league, int level, int distance, int time, byte[] race) {

        byte[] reply = ServerClient.call(client, race, "battleResult", new String[]{"shootout_tourney", "version=2", "password=" + password, "level=" + level, "distance=" + distance, "time=" + time, "event=" + 0});
        // The reply body must be a decimal integer, otherwise Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(new String(reply));

    }

    public static String fetchDailyTop(int version, int level, int distance, int day) {

        // Always requests event=0; no password is sent.
        byte[] reply = ServerClient.call(client, null, "getDailyTop", new String[]{"shootout_tourney", "version=2", "level=" + level, "distance=" + distance, "day=" + day, "event=" + 0});
        return new String(reply);

    }

}
