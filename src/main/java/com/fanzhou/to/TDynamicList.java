/*
 * One page of a post list and the cursor of the next page (index_updateTime -1: no more pages).
 */
package com.fanzhou.to;

import java.util.List;

public class TDynamicList<T> {
    private long index_updateTime = -1;
    private int index_Id;
    private List<T> list;

    public long getIndex_updateTime() {
        return index_updateTime;
    }

    public int getIndex_Id() {
        return index_Id;
    }

    public List<T> getList() {
        return list;
    }
}
