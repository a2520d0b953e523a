/*
 * A server answer: result 1 on success, and its payload.
 */
package com.fanzhou.to;

public class TMsg<T> {
    private int result;
    /**
     * Generic, so each call site picks the payload type that Gson maps msg to.
     */
    private T msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public T getMsg() {
        return msg;
    }

    public void setMsg(T msg) {
        this.msg = msg;
    }

    /**
     * Protected and without a setter here, so TMsg_New.generateErrorResult writes it directly when
     * it builds a failed answer.
     */
    protected String errorMsg;

    public String getErrorMsg() {
        return errorMsg;
    }
}
