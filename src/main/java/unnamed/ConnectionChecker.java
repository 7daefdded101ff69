/*
 * Both checks read static state on every call, so an instance holds nothing that needs resetting.
 */
package unnamed;

/**
 * Tells whether the game may reach its server: isAvailable before a call is made, isReady before
 * a screen that needs the player's online account. Both follow the connection's real state: a
 * server must be configured and the last connection to it must not have failed just now
 * (ServerClient.isReachable).
 */
public class ConnectionChecker {

    public boolean isAvailable() {
        return ServerClient.isReachable();
    }

    public boolean isReady() {
        // A null uid means there is no account, so isReady is false even when the server is
        // reachable.
        return isAvailable() && NetworkApi.readUid() != null;
    }
}
