/*
 * A server answer of the form {"result":1,"data":...}.
 */
package com.fanzhou.to;

public class TData<T> {
    private int result;
    private T data;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }
}
