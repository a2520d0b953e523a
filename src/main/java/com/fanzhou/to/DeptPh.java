/*
 * The paging of a department list: how many pages there are.
 */
package com.fanzhou.to;

public class DeptPh {
    private int pageNum;

    public int getPageNum() {
        return pageNum;
    }
}
