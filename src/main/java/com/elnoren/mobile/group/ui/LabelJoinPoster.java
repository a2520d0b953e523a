/*
 * Runs on the main handler and hands the editor data with the joined label uuids on to the send
 * (sendWithLabel) on the activity.
 */
package com.elnoren.mobile.group.ui;

public class LabelJoinPoster implements Runnable {
    public final LabelJoinCallback callback;
    public final StringBuilder label;

    public LabelJoinPoster(LabelJoinCallback callback, StringBuilder label) {
        this.callback = callback;
        this.label = label;
    }

    @Override
    public void run() {
        CreateTopicActivityNew.sendWithLabelStatic(callback.activity, callback.data, label.toString());
    }
}
