/*
 * One recommended entry of a list: the resource it opens.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import com.elnoren.mobile.resource.Resource;

public class RecommendData {
    private final Resource resource;

    public RecommendData(Resource resource) {
        this.resource = resource;
    }

    public Resource getResource() {
        return resource;
    }
}
