/*
 * Joins the label uuids the editor returns into one comma-separated string during a send, and
 * posts it with the editor data to the activity's main handler inside a LabelJoinPoster. It posts
 * every time, even when the string is empty.
 */
package com.elnoren.mobile.group.ui;

import android.text.TextUtils;

import com.elnoren.mobile.editor.bean.EditorData;

import app.main.base.log.Logger;
import app.main.editor.ResultCallback;

import org.json.JSONArray;

public class LabelJoinCallback extends ResultCallback {
    public final CreateTopicActivityNew activity;
    public final EditorData data;

    public LabelJoinCallback(CreateTopicActivityNew activity, EditorData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onResult(String response) {
        StringBuilder labelBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(response)) {
            try {
                Logger.info("LabelInfo", "--------getLabelEditData--------" + response);
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String labelId = jsonArray.optString(i);
                        labelBuilder.append(labelId + ",");
                    }
                }
                // The trailing comma is removed: ["a","b"] builds "a,b," and becomes "a,b". An
                // unparsable reply leaves the string empty, and it is still posted.
                if (!TextUtils.isEmpty(labelBuilder.toString())
                        && TextUtils.equals(labelBuilder.substring(labelBuilder.length() - 1, labelBuilder.length()), ",")) {
                    labelBuilder.deleteCharAt(labelBuilder.length() - 1);//去除末尾话题分类逗号
                }
            } catch (Exception e) {

            }
        }
        LabelJoinPoster topicJoinLabel = new LabelJoinPoster(this, labelBuilder);
        CreateTopicActivityNew.getHandler(activity).post(topicJoinLabel);
    }

}
