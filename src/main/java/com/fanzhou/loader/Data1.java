/*
 * A server answer of the form {"result":1,"data":...}.
 */
package com.fanzhou.loader;

public class Data1<T> {
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
