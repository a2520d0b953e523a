/*
 * A page of recommended records.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

public class RecordRecommendData {
}
