/*
 * Runs on the main handler and passes the parsed label uuid array, together with the callback's
 * draft row and save flag, to saveLabelsAndFinish on the activity.
 */
package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.TopicHistory;

import org.json.JSONArray;

public class HistoryLabelPoster implements Runnable {
    public final HistoryLabelCallback callback;
    public final JSONArray labelArray;

    public HistoryLabelPoster(HistoryLabelCallback callback, JSONArray labelArray) {
        this.callback = callback;
        this.labelArray = labelArray;
    }

    @Override
    public void run() {
        final CreateTopicActivityNew activity = callback.activity;
        final JSONArray labelArray = this.labelArray;
        final TopicHistory topicHistory = callback.history;
        boolean isNormalSave = callback.isNormalSave;
        CreateTopicActivityNew.saveLabelsAndFinishStatic(activity, labelArray, topicHistory, isNormalSave);
    }
}
