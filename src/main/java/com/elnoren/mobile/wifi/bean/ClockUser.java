/*
 * A person who has not clocked in on the day asked for.
 */
package com.elnoren.mobile.wifi.bean;

public class ClockUser {
    public String uid;
    public String name;
    public String deptName;
}
