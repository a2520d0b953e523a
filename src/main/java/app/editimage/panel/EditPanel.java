/*
 * A tool panel of the image editor: it shows its input, returns to the main panel, and applies
 * what it added to the image before the image is saved.
 */
package app.editimage.panel;

public interface EditPanel {
    void onPanelHidden();

    void onPanelReset();

    void showMainPanel();

    void showTextInput();

    void applyStickers(EditCallback next);
}
