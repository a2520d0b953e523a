/*
 * The plainest server answer: a result code (1 = done) and a message.
 */
package com.fanzhou.loader;

public class SimpleData {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
