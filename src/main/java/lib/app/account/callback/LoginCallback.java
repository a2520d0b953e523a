/*
 * The steps of a login request: start and end around it, success with the account name, an error
 * message, or the sign and token of an account that must be bound first.
 */
package lib.app.account.callback;

public interface LoginCallback {
    void onLoginStart();

    void onLoginEnd();

    void onLoginSuccess(String account);

    void onLoginError(String errMsg);

    void onBindAccount(String sign, String token);
}
