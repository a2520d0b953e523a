/*
 * A unit that the signed-in account belongs to.
 */
package com.elnoren.study.account.model;

public class UnitConfigInfo {
    private int fid;

    public UnitConfigInfo() {
    }

    public UnitConfigInfo(int fid) {
        this.fid = fid;
    }

    public int getFid() {
        return fid;
    }
}
