/*
 * Told when the current account changes.
 */
package app.contacts.account;

public interface AccountCallback {
    void onAccountChanged();
}
