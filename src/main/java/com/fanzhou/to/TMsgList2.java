/*
 * A server answer whose payload is under data.
 */
package com.fanzhou.to;

public class TMsgList2<T> {
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
