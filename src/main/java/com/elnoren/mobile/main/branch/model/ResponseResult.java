/*
 * The plain answer of the record server: result 1 for success, and a message.
 */
package com.elnoren.mobile.main.branch.model;

public class ResponseResult {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
