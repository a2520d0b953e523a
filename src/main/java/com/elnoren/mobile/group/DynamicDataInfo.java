/*
 * One entry of a user's post list: a topic (type 1), a note (2), a subject (3) or a chapter (4).
 * As a list item it is a content row; the list's header and footer rows override getItemType_().
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.ResWeb;

import app.mine.info.ItemType;
import app.mine.info.ListItem;

public class DynamicDataInfo implements ListItem {
    private int type;
    private Topic topic;
    private Note note;
    private ResWeb data;

    public int getType() {
        return type;
    }

    public Topic getTopic() {
        return topic;
    }

    public Note getNote() {
        return note;
    }

    public ResWeb getData() {
        return data;
    }

    @Override
    public ItemType getItemType_() {
        return new ItemType(ItemType.CONTENT);
    }
}
