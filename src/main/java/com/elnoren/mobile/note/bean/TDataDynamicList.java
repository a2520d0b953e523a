/*
 * A server answer that carries one page of a post list.
 */
package com.elnoren.mobile.note.bean;

import com.fanzhou.to.TDynamicList;

public class TDataDynamicList<T> {
    private int result;
    private String msg;
    private TDynamicList<T> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public TDynamicList<T> getData() {
        return data;
    }
}
