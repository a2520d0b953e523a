/*
 * The unit's home-page config (siteInter/getSiteType): the micro-service entry that the home
 * header shows.
 */
package com.elnoren.mobile.study.home.config.bean;

public class MicroConfig {
    private String weiSever;

    public String getWeiSever() {
        return weiSever;
    }
}
