/*
 * Fetches user commands from the server with a password parameter and parses the reply bytes into
 * a UserCommandsResponse. An empty reply yields an empty response without parsing.
 */
package unnamed;

public final class UserCommandsFetcher {

    private static final ServerClient client;

    static {
        client = new ServerClient();
    }

    public static UserCommandsResponse fetchCommands(final String password) throws ApiException {
        final byte[] bytes;

        // The parameter is built by plain concatenation of "password=" and the argument.
        if ((bytes = ServerClient.call(UserCommandsFetcher.client, null, "getCommands", new String[]{"user_commands", new StringBuffer().append("password=").append(password).toString()})).length == 0) {
            return new UserCommandsResponse();
        }
        try {
            final UserCommandsResponse userCommandsResponse = new UserCommandsResponse();
            new ResponseParser().parseInto(userCommandsResponse, bytes);
            return userCommandsResponse;
        } catch (Exception e) {
            throw new ApiException();
        }
    }
}
