/*
 * A loaded result: a result code (1 = ok), a message and the data.
 */
package com.fanzhou.loader;

public class Result<T> {
    private int result;
    private String message;
    private T data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * DataParser.parseObject parses rawData and writes its code here, together with message and
     * data, and leaves result unchanged. On a parse failure it sets status to 0 and message to the
     * exception's message.
     */
    private int status;
    private String rawData;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * Must hold the raw JSON before DataParser.parseObject runs, because that method reads it.
     */
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
