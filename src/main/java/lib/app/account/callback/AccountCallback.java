/*
 * The outcome of an account request such as sending a verification code: its start, then a success
 * or an error with the server's message.
 */
package lib.app.account.callback;

public interface AccountCallback {
    void onStart();

    void onSuccess(String msg);

    void onError(String msg);
}
