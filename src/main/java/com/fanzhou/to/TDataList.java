/*
 * A server answer of a list: {"result":1,"data":{"list":[...]}}.
 */
package com.fanzhou.to;

import java.util.List;

public class TDataList<T> {
    private int result;
    private DataList<T> data;

    public int getResult() {
        return result;
    }

    public DataList<T> getData() {
        return data;
    }

    /**
     * The list sits one level down, under data. getData() is null when the answer has no data
     * object, so check it before calling getList().
     */
    public static class DataList<T> {
        private List<T> list;

        public List<T> getList() {
            return list;
        }
    }
}
