package app.note.event;

/** Posted when a note or notebook sync ends: whether it worked and whether local data changed. */
public class SyncFinishEvent {

    private final boolean success;
    private final boolean changed;

    public SyncFinishEvent(boolean success, boolean changed) {
        this.success = success;
        this.changed = changed;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isChanged() {
        return changed;
    }
}
