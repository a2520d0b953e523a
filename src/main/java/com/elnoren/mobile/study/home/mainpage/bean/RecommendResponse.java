/*
 * A page of recommended resources.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

public class RecommendResponse {
}
