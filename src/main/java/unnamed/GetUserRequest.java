/*
 * Plain mutable holder; getPassword returns null until setPassword is called.
 */
package unnamed;

/**
 * What getUserInfo asks with: the player's password.
 */
public final class GetUserRequest {
    private String password;

    public final void setPassword(String password) {
        this.password = password;
    }

    public final String getPassword() {
        return password;
    }
}
