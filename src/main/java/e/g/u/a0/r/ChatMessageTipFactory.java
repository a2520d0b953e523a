/*
 * Turns a command from the chat server into a tip line of the group chat.
 */
package e.g.u.a0.r;

import com.elnoren.mobile.chat.ChatMessageTip;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class ChatMessageTipFactory {
    public static EMMessage createTipMessage(EMMessage command, ChatMessageTip tip) {
        // Created as a received message, so the tip appears on the incoming side of the chat.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        // Falls back to the user id when there is no display name.
        String name = tip.getShowDefaultUserName() != null ? tip.getShowDefaultUserName() : tip.getShowUserId();
        // Type 2 appends a text meaning "entered the course"; every other type appends one meaning
        // "left the course".
        message.addBody(new EMTextMessageBody(name + (tip.getType() == 2 ? " 进入了课程" : " 退出了课程")));
        // Keeps the tip type as the string attribute "tipType" on the message.
        message.setAttribute("tipType", String.valueOf(tip.getType()));
        message.setFrom(command.getFrom());
        message.setTo(command.getTo());
        message.setChatType(EMMessage.ChatType.GroupChat);
        // Copies the command's time, so the tip sorts where the command arrived.
        message.setMsgTime(command.getMsgTime());
        return message;
    }
}
