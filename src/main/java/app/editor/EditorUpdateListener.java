package app.editor;

/** Told when the editor pages in use have changed (copied or updated). */
public interface EditorUpdateListener {

    void onEditorChanged();
}
