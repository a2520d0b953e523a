/*
 * The plain answer of the record server: result 1 for success, and a message.
 */
package com.elnoren.mobile.main.branch.model;

public class ResponseResult<T> {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    private boolean status;
    private String errorMsg;
    private T data;

    public boolean isStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
