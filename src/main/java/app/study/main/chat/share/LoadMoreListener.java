/*
 * Keeps, per user, the course that a chat with that user was started from, as JSON in the
 * "chat_course" preferences.
 */
package app.study.main.chat.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.google.gson.Gson;

/**
 * A process-wide singleton. Every caller shares one SharedPreferences handle.
 */
public class LoadMoreListener {
    private static LoadMoreListener instance;

    private final SharedPreferences prefs;

    /**
     * The application context is kept, so an Activity passed in is not held.
     */
    private LoadMoreListener(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("chat_course", 0);
    }

    /**
     * Synchronized so that two threads calling it at once cannot create two instances.
     */
    public static synchronized LoadMoreListener getInstance(Context context) {
        if (instance == null) {
            instance = new LoadMoreListener(context);
        }
        return instance;
    }

    /**
     * The key joins the two ids with "_": uid "7" and puid "9" give "7_9". A later save for the
     * same pair replaces the earlier one, and apply writes to disk asynchronously.
     */
    public void saveCourseInfo(String uid, String puid, ChatCourseInfo courseInfo) {
        prefs.edit().putString(uid + "_" + puid, new Gson().toJson(courseInfo)).apply();
    }

    public ChatCourseInfo getCourseInfo(String uid, String puid) {
        String json = prefs.getString(uid + "_" + puid, null);
        // Returns null when nothing was saved for this pair.
        return json == null ? null : new Gson().fromJson(json, ChatCourseInfo.class);
    }
}
