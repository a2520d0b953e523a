/*
 * Told when the current account changes: any change, a login, a logout, or an update of the
 * logged-in account's data. Each listener overrides the events it needs.
 */
package app.contacts.account;

public interface AccountCallback {
    default void onAccountChanged() {
    }

    default void onLogin() {
    }

    default void onLogout() {
    }

    default void onAccountUpdated() {
    }
}
