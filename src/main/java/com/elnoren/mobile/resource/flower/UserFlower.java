/*
 * Holds one user's flower record: the user's puid and the counts that getCount returns.
 */
package com.elnoren.mobile.resource.flower;

/** A user's flower (reward) record. */
public class UserFlower {

    private String puid;

    public String getPuid() {
        return puid;
    }

    private UserFlowerData count;

    public UserFlowerData getCount() {
        return count;
    }
}
