package unnamed;

/**
 * The server's user calls: registration, the player's stored profile and renaming.
 */
public final class UserService {
    private static final ServerClient client = new ServerClient();

    public static UserResponse registerUser(String name, Phase os, String country) throws ApiException {
        return parse(ServerClient.call(client, null, "registration", new String[]{"user", "name=" + name, "os=" + os.getValue(), "country=" + country}));
    }

    public static UserResponse getUserInfo(GetUserRequest request) throws ApiException {
        return parse(ServerClient.call(client, null, "getUserInfo", new String[]{"user", "password=" + request.getPassword()}));
    }

    /**
     * The request struct travels as the body; the server answers with the changed user.
     */
    public static UserResponse setUserAdditionalInfo(UserChangeRequest request) throws ApiException {
        try {
            return parse(ServerClient.call(client, new PacketSerializer().serialize(request), "setUserAdditionalInfo", new String[]{"user"}));
        } catch (ParseException e) {
            throw new ApiException();
        }
    }

    private static UserResponse parse(byte[] data) throws ApiException {
        try {
            UserResponse user = new UserResponse();
            new ResponseParser().parseInto(user, data);
            return user;
        } catch (ParseException e) {
            throw new ApiException();
        }
    }
}
