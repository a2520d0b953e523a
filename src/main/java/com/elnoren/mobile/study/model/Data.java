/*
 * A server answer of the form {"result":1,"msg":"...","data":...}.
 */
package com.elnoren.mobile.study.model;

public class Data<T> {

    private int result;
    private String msg;
    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
