/*
 * Sends attachment cards as chat messages: one text message per card, the card as its
 * "attachment" attribute.
 */
package com.campus.mobile.chat.manager;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import e.o.g.GsonProvider;

public class AttachmentSender {
    private final Activity activity;

    public AttachmentSender(Activity activity) {
        this.activity = activity;
    }

    public void send(String chatId, boolean isGroup, List<Attachment> attachments) {
        // Each card becomes its own message, so an empty list sends nothing.
        for (Attachment attachment : attachments) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            // The visible body is always the same localized text; the card itself travels in the
            // attribute.
            message.addBody(new EMTextMessageBody(activity.getString(com.elnoren.mobile.R.string.chat_attachment)));
            try {
                // The card is written to a JSON string with the shared Gson and then parsed into a
                // JSONObject. If that parse fails, only this card is skipped and the rest are
                // still sent.
                message.setAttribute("attachment", new JSONObject(GsonProvider.getGson().toJson(attachment)));
            } catch (JSONException e) {
                continue;
            }
            message.setTo(chatId);
            // isGroup chooses between a group chat and a one-to-one chat for the recipient id.
            message.setChatType(isGroup ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }
}
