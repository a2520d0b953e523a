/*
 * Sends a prepared chat message.
 */
package com.campus.mobile.chat.manager;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

public class ImMessageSender {
    /**
     * The context is not used; the caller must have set the message's recipient, type and body.
     */
    public static void send(Context context, EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
