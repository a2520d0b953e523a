/*
 * The account as the app keeps it once the home page has written the unit (wfwfid) that the
 * user's active invite code belongs to.
 */
package com.elnoren.study.account.model;

public class MsAccount extends Account {
    private long wfwfid;

    public long getWfwfid() {
        return wfwfid;
    }

    public void setWfwfid(long wfwfid) {
        this.wfwfid = wfwfid;
    }
}
