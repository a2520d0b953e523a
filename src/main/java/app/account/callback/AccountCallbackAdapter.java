/*
 * An AccountCallback that ignores every change; listeners override what they need.
 */
package app.account.callback;

import app.contacts.account.AccountCallback;

public class AccountCallbackAdapter implements AccountCallback {
}
