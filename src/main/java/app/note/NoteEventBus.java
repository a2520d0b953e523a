/*
 * Wraps a note's praise state, where it came from and the note itself in an event and posts it on
 * EventBus's default bus. Outside this package notifyPraiseState is the only way to create the
 * event, and subscribers receive it on the posting thread unless they ask for another thread mode.
 */
package app.note;

import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.note.NoteInfo;

import org.greenrobot.eventbus.EventBus;

/** Tells other note screens about a note's praise state, through EventBus. */
public class NoteEventBus {

    private static final NoteEventBus INSTANCE = new NoteEventBus();

    /** Posted by notifyPraiseState. */
    public static class PraiseStateEvent {
        public final boolean praising;
        public final NotifyFrom from;
        public final NoteInfo note;

        PraiseStateEvent(boolean praising, NotifyFrom from, NoteInfo note) {
            this.praising = praising;
            this.from = from;
            this.note = note;
        }
    }

    public static NoteEventBus getInstance() {
        return INSTANCE;
    }

    public void notifyPraiseState(boolean praising, NotifyFrom from, NoteInfo note) {
        EventBus.getDefault().post(new PraiseStateEvent(praising, from, note));
    }
}
