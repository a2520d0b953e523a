/*
 * The course server's plain answer: result 1 with a message, or an error message.
 */
package com.elnoren.mobile.fanya.model;

public class CourseBaseResponse {
    private int result;
    private String msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
