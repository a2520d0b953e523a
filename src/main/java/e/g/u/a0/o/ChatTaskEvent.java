/*
 * Posted when class tasks change (0: tasks published, 2: an activity ended).
 */
package e.g.u.a0.o;

public class ChatTaskEvent {
    private final int type;

    public ChatTaskEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
