/*
 * An account that signed in on this device, remembered for the login page.
 */
package com.elnoren.mobile.study.account;

public class AccountRecord {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
