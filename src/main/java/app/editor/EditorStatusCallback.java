package app.editor;

/** Whether the offline editor pages may be used now. */
public interface EditorStatusCallback {

    boolean isEditorEnabled();
}
