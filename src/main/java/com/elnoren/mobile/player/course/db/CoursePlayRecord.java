package com.elnoren.mobile.player.course.db;

/**
 * How far a course video was watched on this device: the last position and the furthest one (ms).
 */
public class CoursePlayRecord {
    private int progress;
    private int maxProgress;

    public CoursePlayRecord(int progress, int maxProgress) {
        this.progress = progress;
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }
}
