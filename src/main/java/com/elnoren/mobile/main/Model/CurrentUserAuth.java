/*
 * The role of the signed-in user in the current unit (1 admin, 2 teacher, 5 staff, others
 * students).
 */
package com.elnoren.mobile.main.Model;

public class CurrentUserAuth {
    private int role;

    public CurrentUserAuth(int role) {
        this.role = role;
    }

    public int getRole() {
        return role;
    }
}
