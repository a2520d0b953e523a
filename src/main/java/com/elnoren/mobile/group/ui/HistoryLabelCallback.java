/*
 * Receives the editor's selected-label reply during a draft save and carries the activity, the
 * draft row and the save flag. A non-empty reply is parsed as a JSON array and posted through the
 * activity's main handler inside a HistoryLabelPoster. An empty or unparsable reply is dropped, so
 * no row is written and an explicit save never closes the screen.
 */
package com.elnoren.mobile.group.ui;

import android.text.TextUtils;

import com.elnoren.mobile.group.TopicHistory;

import app.main.base.log.Logger;
import app.main.editor.ResultCallback;

import org.json.JSONArray;

public class HistoryLabelCallback extends ResultCallback {
    public final CreateTopicActivityNew activity;
    public final TopicHistory history;
    public final boolean isNormalSave;

    public HistoryLabelCallback(CreateTopicActivityNew activity, TopicHistory topicHistory, boolean isNormalSave) {
        this.activity = activity;
        this.history = topicHistory;
        this.isNormalSave = isNormalSave;
    }

    @Override
    public void onResult(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                Logger.info("LabelInfo", "--------getLabelEditData--------" + response);
                JSONArray labelArray = new JSONArray(response);
                HistoryLabelPoster runnable = new HistoryLabelPoster(this, labelArray);
                CreateTopicActivityNew.getHandler(activity).post(runnable);
            } catch (Exception e) {

            }
        }
    }

}
