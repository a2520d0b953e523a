/*
 * The editor's tool panels, one for each mode, and the one in use. The text panel puts text
 * stickers on the image; the other tools add nothing that has to be applied before a save.
 */
package com.elnoren.imageeditlibrary.editimage.contorl;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

import java.util.EnumMap;
import java.util.Map;

import app.editimage.fragment.AddTextFragment;
import app.editimage.panel.EditCallback;
import app.editimage.panel.EditPanel;

public class PanelManager {
    private final Map<SaveMode.EditMode, EditPanel> panels = new EnumMap<>(SaveMode.EditMode.class);
    private EditPanel currentPanel;

    public PanelManager(final EditImageActivity activity) {
        panels.put(SaveMode.EditMode.TEXT, AddTextFragment.create(activity, 0));
        for (SaveMode.EditMode mode : SaveMode.EditMode.values()) {
            if (mode != SaveMode.EditMode.NONE && !panels.containsKey(mode)) {
                panels.put(mode, new ToolPanel(activity));
            }
        }
    }

    public EditPanel getPanel(SaveMode.EditMode mode) {
        return panels.get(mode);
    }

    public EditPanel getCurrentPanel() {
        return currentPanel;
    }

    public void setCurrentPanel(EditPanel panel) {
        currentPanel = panel;
    }

    public void switchPanel(SaveMode.EditMode mode) {
        currentPanel = getPanel(mode);
    }

    /** Gives the panel's view the visibility, such as View.GONE once its input is done. */
    public void updatePanel(EditPanel panel, int visibility) {
        if (panel instanceof Fragment && ((Fragment) panel).getView() != null) {
            ((Fragment) panel).getView().setVisibility(visibility);
        }
    }

    /** A tool that works on the main image directly. */
    static class ToolPanel implements EditPanel {
        private final EditImageActivity activity;

        ToolPanel(EditImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPanelHidden() {
        }

        @Override
        public void onPanelReset() {
        }

        @Override
        public void showMainPanel() {
            activity.mainImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void showTextInput() {
            activity.mainImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void applyStickers(EditCallback next) {
            if (next != null) {
                next.onComplete();
            }
        }
    }
}
