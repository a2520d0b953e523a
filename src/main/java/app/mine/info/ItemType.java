/*
 * The kind of row of a post list: header (1), content (2) or load-more footer (3).
 */
package app.mine.info;

public class ItemType {
    public static final int HEADER = 1;
    public static final int CONTENT = 2;
    public static final int FOOTER = 3;

    private final int type;

    public ItemType(int type) {
        this.type = type;
    }

    public boolean isHeader() {
        return type == HEADER;
    }

    public boolean isFooter() {
        return type == FOOTER;
    }
}
