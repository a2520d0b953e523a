/*
 * Posted when a group chat turns out to be an online lesson.
 */
package e.g.u.a0.o;

public class OnlineLessonEvent {
    private final String chatId;

    public OnlineLessonEvent(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }
}
