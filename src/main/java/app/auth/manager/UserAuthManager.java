/*
 * Holds the signed-in user's role in the current unit; null until one is set.
 */
package app.auth.manager;

import com.elnoren.mobile.main.Model.CurrentUserAuth;

public class UserAuthManager {
    private static final UserAuthManager INSTANCE = new UserAuthManager();

    private CurrentUserAuth currentUserAuth;

    public static UserAuthManager getInstance() {
        return INSTANCE;
    }

    public CurrentUserAuth getCurrentUserAuth() {
        return currentUserAuth;
    }

    public CurrentUserAuth getCurrentAuth() {
        return currentUserAuth;
    }

    public void setCurrentUserAuth(CurrentUserAuth currentUserAuth) {
        this.currentUserAuth = currentUserAuth;
    }
}
