/*
 * A server answer of the form {"result":1,"data":[...]}.
 */
package com.fanzhou.to;

import java.util.List;

public class TDataListNew<T> {

    private int result;
    private String errorMsg;
    /**
     * Here data is the array itself, not an object that holds a list; it is null when the answer
     * leaves it out.
     */
    private List<T> data;

    public int getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<T> getData() {
        return data;
    }
}
