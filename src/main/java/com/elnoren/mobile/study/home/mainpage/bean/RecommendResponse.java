/*
 * A page of recommended resources: {"status":true,"data":[resource, ...]}.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

/**
 * MainPageHistoryViewModel treats status false as a failure, and status true with null data as an
 * empty page.
 */
public class RecommendResponse {
    private boolean status;
    private List<Resource> data;

    public boolean isStatus() {
        return status;
    }

    public List<Resource> getData() {
        return data;
    }
}
