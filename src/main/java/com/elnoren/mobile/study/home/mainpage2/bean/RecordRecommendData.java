/*
 * A page of recommended records.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * Holds a page count and one list of resources, neither with a setter.
 */
public class RecordRecommendData {
    private int pageCount;
    private List<Resource> list;

    public int getPageCount() {
        return pageCount;
    }

    public List<Resource> getList() {
        return list;
    }
}
