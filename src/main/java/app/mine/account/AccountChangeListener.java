/*
 * Told when the signed-in account changes: the account callback under the profile page's name.
 */
package app.mine.account;

import app.contacts.account.AccountCallback;

public interface AccountChangeListener extends AccountCallback {
}
