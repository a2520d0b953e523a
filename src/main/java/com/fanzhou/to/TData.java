/*
 * A server answer of the form {"result":1,"data":...}.
 */
package com.fanzhou.to;

public class TData<T> {

    private int result;
    /**
     * Read separately from msg; either one may be null, depending on which key the answer carries.
     */
    private String errorMsg;
    private String msg;
    private T data;
    /**
     * Gson skips transient fields when it reads or writes JSON, so this gets a value only through
     * setJson.
     */
    private transient String json;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
