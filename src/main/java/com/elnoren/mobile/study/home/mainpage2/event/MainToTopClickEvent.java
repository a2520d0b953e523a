/*
 * Posted when the home page's to-top button is tapped; the page named by from scrolls to its top.
 */
package com.elnoren.mobile.study.home.mainpage2.event;

public class MainToTopClickEvent {
    public enum From {
        Attention, MicroRead, Record
    }

    public final From from;

    public MainToTopClickEvent(From from) {
        this.from = from;
    }
}
