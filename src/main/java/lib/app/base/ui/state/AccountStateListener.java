/*
 * Asked by the bottom bar whether the account state stops the user from leaving the screen.
 */
package lib.app.base.ui.state;

public interface AccountStateListener {
    boolean shouldIntercept();
}
