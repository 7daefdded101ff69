/*
 * Asks the server for its time through one shared ServerClient and parses the reply text as a
 * long.
 */
package unnamed;

public final class ServerTimeFetcher {

    private static final ServerClient client;

    static {
        client = new ServerClient();
    }

    public static long getServerTime() {
        return Long.parseLong(new String(ServerClient.call(ServerTimeFetcher.client, null, "getServerTime", new String[]{"server_time", "newTime"})));
    }
}
