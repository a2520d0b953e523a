/*
 * The image editor's current tool, shared by the menu and the editor.
 */
package com.elnoren.imageeditlibrary.editimage.contorl;

public class SaveMode {
    public enum EditMode {
        NONE, STICKERS, CROP, PALETTE, TEXT, PAINT, MOSAIC
    }

    private static final SaveMode INSTANCE = new SaveMode();

    private EditMode mode = EditMode.NONE;

    public static SaveMode getInstance() {
        return INSTANCE;
    }

    public EditMode getMode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
    }
}
