/*
 * Stand-in for the Hyphenate chat SDK's message listener: messages and commands that arrive.
 */
package com.hyphenate.chat;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);
}
