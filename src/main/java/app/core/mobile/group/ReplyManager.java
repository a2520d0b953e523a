/*
 * The reply being written: the reply it answers, kept until a reply is sent.
 */
package app.core.mobile.group;

import com.elnoren.mobile.group.TopicReply;

public class ReplyManager {
    private static final ReplyManager INSTANCE = new ReplyManager();
    private TopicReply replyTo;

    public static ReplyManager getInstance() {
        return INSTANCE;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public void reset() {
        replyTo = null;
    }
}
