package app.note.event;

/** Asks the resumed list pages to reload from the local store. */
public class RefreshNoteListEvent {
}
