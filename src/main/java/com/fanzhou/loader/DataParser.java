/*
 * Parses a server answer kept raw in a Result: {"result"|"status": 1, "msg", "data": {...}};
 * sets the status, the message and the data as an object of the given class.
 */
package com.fanzhou.loader;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

public class DataParser {
    public static void parseObject(Context context, Result result, Class<?> type) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            result.setStatus(json.optInt("result", json.optInt("status")));
            result.setMessage(json.optString("msg", json.optString("errorMsg")));
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                result.setData(new Gson().fromJson(data.toString(), type));
            }
        } catch (Exception e) {
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
    }
}
