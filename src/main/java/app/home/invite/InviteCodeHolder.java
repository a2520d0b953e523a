/*
 * Mutable wrapper around one InviteCode, replaceable through its public field.
 */
package app.home.invite;

import com.elnoren.mobile.study.home.InviteCode;

public class InviteCodeHolder {

    public InviteCode inviteCode;

    public InviteCodeHolder(InviteCode inviteCode) {
        this.inviteCode = inviteCode;
    }
}
