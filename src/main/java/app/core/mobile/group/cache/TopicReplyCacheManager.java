/*
 * The reply drafts, one per topic id, kept as Gson JSON in the app's preferences.
 */
package app.core.mobile.group.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.mobile.group.TopicReplyCache;

import e.o.g.GsonProvider;

public class TopicReplyCacheManager {
    private final SharedPreferences prefs;

    public TopicReplyCacheManager(Context context) {
        prefs = context.getSharedPreferences("topic_reply_cache", Context.MODE_PRIVATE);
    }

    public TopicReplyCache getCache(String topicId) {
        // The key is the topic id as text; a topic with no draft gives null.
        String json = prefs.getString(topicId, null);
        return json == null ? null : GsonProvider.get().fromJson(json, TopicReplyCache.class);
    }

    public void saveCache(TopicReplyCache cache) {
        // The key is String.valueOf of the topic id, so getCache and deleteCache must get the same
        // text form; saving again for a topic overwrites its draft, and apply writes in the
        // background.
        prefs.edit().putString(String.valueOf(cache.getTopicId()), GsonProvider.get().toJson(cache)).apply();
    }

    public void deleteCache(String topicId) {
        prefs.edit().remove(topicId).apply();
    }
}
