/*
 * One clock-in of a person on the day asked for.
 */
package com.elnoren.mobile.wifi.bean;

public class PunchRecord {
    public String uid;
    public String name;
    public String punchTime;
}
