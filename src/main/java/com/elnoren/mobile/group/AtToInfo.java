/*
 * A user mentioned (@) in a reply.
 */
package com.elnoren.mobile.group;

public class AtToInfo {
    private String uid;
    private String name;
}
