/*
 * An answer of the recommendation server: {"status":true,"data":...}.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

public class ResponseData<T> {
    private boolean status;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
