/*
 * Stand-in for the red-packet (money) service, which is not rebuilt: a red packet in a reply or a
 * topic is handed to no payment service and nothing is paid out.
 */
package app.core.mobile.redpacket;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.common.AlbumItem;

import java.util.List;

public class RedPacketSender {

    public static void send(Group group, Topic topic, TopicReply reply, List<Attachment> attachments) {
    }

    public static void send(Group group, Topic topic, List<AlbumItem> images, List<Attachment> attachments) {
    }
}
