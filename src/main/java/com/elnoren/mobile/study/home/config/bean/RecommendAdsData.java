/*
 * The home page's recommended ads: whether the header shows search, and the search page's URL.
 */
package com.elnoren.mobile.study.home.config.bean;

public class RecommendAdsData {
    public int isSearch;
    public String searchUrl;
}
