/*
 * The follow relation between the signed-in user and a viewed user: follower = the signed-in
 * user follows them, followed = they follow the signed-in user.
 */
package com.elnoren.mobile.login.model;

public class AttentionState {
    private boolean follower;
    private boolean followed;

    public boolean isFollower() {
        return follower;
    }

    public void setFollower(boolean follower) {
        this.follower = follower;
    }

    public boolean isFollowed() {
        return followed;
    }
}
