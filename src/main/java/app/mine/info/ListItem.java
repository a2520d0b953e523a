/*
 * An entry of a list that tells which kind of row it is.
 */
package app.mine.info;

public interface ListItem {
    ItemType getItemType_();
}
