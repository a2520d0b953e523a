/*
 * The answer of a note praise call.
 */
package com.elnoren.mobile.group;

public class PraiseResult {

    private int praise_count;

    public int getPraise_count() {
        return praise_count;
    }
}
