package com.elnoren.mobile.player.course.model;

/**
 * Kinds of progress report; the ordinal is what the server receives.
 */
public enum CommiteProgressType {
    TYPE_START, TYPE_PLAYING, TYPE_PAUSE, TYPE_DRAG, TYPE_COMPLETE
}
