/*
 * Plain holder of the formatting state, with no logic. Every field has a getter, and all but
 * hasUndo, hasRedo and orderedListType have a setter, so those three keep their defaults (false,
 * false, 0) through these methods.
 */
package com.elnoren.libhtmleditor.bean;

/**
 * The formatting at the rich-text editor's cursor: styles, alignment (0 left, 1 centre, 2 right),
 * font size (0..3), text colour (0 black, 1 red, 2 yellow, 3 green, 4 purple, 5 gray) and list type
 * (1 ordered, 2 unordered).
 */
public class EditingItemStatus {
    private boolean bold;
    private boolean underline;
    private boolean italic;
    private boolean strikeThrough;
    private boolean highlight;
    private boolean hasUndo;
    private boolean hasRedo;
    /**
     * The default 0 means left.
     */
    private int justifyType;
    /**
     * Starts at 0, the low end of the range.
     */
    private int fontsize;
    /**
     * The default 0 is black.
     */
    private int textcolor;
    /**
     * The default 0 is neither of the two list types.
     */
    private int orderedListType;

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHasUndo() {
        return hasUndo;
    }

    public boolean isHasRedo() {
        return hasRedo;
    }

    public int getJustifyType() {
        return justifyType;
    }

    public void setJustifyType(int justifyType) {
        this.justifyType = justifyType;
    }

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public int getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }

    public int getOrderedListType() {
        return orderedListType;
    }
}
