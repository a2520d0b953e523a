/*
 * Removes what the device keeps of a conversation that is gone.
 */
package group.reply.ui;

import android.content.Context;

import com.hyphenate.chat.EMClient;

import e.g.u.a0.r.ActiveTipCache;

public class ConversationCleaner {
    public void clear(Context context, String conversationId) {
        EMClient.getInstance().chatManager().deleteConversation(conversationId, true);
        ActiveTipCache.dismissedGroupIds.remove(conversationId);
    }
}
