/*
 * Told about the account's invite codes: a unit's custom home URL, and a change of the codes.
 */
package app.api;

public interface InviteCodeListener {
    boolean onCustomUrl(String customUrl);

    void onInviteCodeChanged();
}
