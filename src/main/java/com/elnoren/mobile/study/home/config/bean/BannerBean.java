/*
 * One banner of the home page's banner config.
 */
package com.elnoren.mobile.study.home.config.bean;

public class BannerBean {
}
