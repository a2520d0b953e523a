/*
 * The account's invite codes (units), as the invite-code list reply carries them.
 */
package com.elnoren.mobile.study.home;

import java.util.List;

public class InviteCodeData {
    private List<InviteCode> list;

    public List<InviteCode> getList() {
        return list;
    }

    public void setList(List<InviteCode> list) {
        this.list = list;
    }
}
