/*
 * A server answer whose payload is a list: result 1 on success.
 */
package com.fanzhou.to;

import java.util.List;

public class TMsgList<T> {
    private int result;
    private List<T> msg;

    public int getResult() {
        return result;
    }

    public List<T> getMsg() {
        return msg;
    }
}
