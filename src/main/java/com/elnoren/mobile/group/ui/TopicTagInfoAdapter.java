/*
 * Binds a list of TopicTagsInfo to TopicFolderListItem rows. In choice mode a tap toggles the
 * row's check box and reports the change to OnTagSelectListener, which also decides which rows
 * start checked. Outside choice mode a tap goes to OnTagActionListener.onTagClick. The modify and
 * delete buttons in each row's menu go to OnTagActionListener in both modes.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicTagsInfo;

import java.util.List;

/**
 * The rows of a group's label list; in choice mode each row has a check box.
 */
public class TopicTagInfoAdapter extends BaseAdapter {

    public interface OnTagActionListener {
        boolean isTagHidden(TopicTagsInfo info);

        void onCheckChanged(TopicTagsInfo info, boolean check);

        void onEditClick(TopicFolderListItem item, TopicTagsInfo topicFolder);

        void onModifyClick(TopicFolderListItem item, TopicTagsInfo topicFolder);

        void onTagClick(TopicTagsInfo info, View view);

        void onDeleteClick(TopicFolderListItem item, TopicTagsInfo topicFolder);

        boolean isTagLocked(TopicTagsInfo folder);
    }

    public interface OnTagSelectListener {
        boolean isSelected(TopicTagsInfo info);

        void onSelectChanged(boolean check, TopicTagsInfo info);
    }

    private final Context context;
    /**
     * The caller's list is held as given, so edits to it show after notifyDataSetChanged.
     */
    private final List<TopicTagsInfo> tags;
    private boolean choiceMode;
    private OnTagSelectListener onTagSelectListener;
    private OnTagActionListener onTagActionListener;

    public TopicTagInfoAdapter(Context context, List<TopicTagsInfo> tags) {
        this.context = context;
        this.tags = tags;
    }

    /**
     * Only getView reads this, so a change shows once the list rebinds its rows.
     */
    public void setChoiceMode(boolean choiceMode) {
        this.choiceMode = choiceMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        onTagSelectListener = listener;
    }

    public void setOnTagActionListener(OnTagActionListener listener) {
        onTagActionListener = listener;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public TopicTagsInfo getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view is cast as it is, so the root of item_topic_tag must be a
        // TopicFolderListItem.
        final TopicFolderListItem item = (TopicFolderListItem) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_topic_tag, parent, false));
        final TopicTagsInfo info = tags.get(position);
        ((TextView) item.findViewById(R.id.tv_tag_name)).setText(info.getName());
        final CheckBox check = item.findViewById(R.id.cb_tag_select);
        check.setVisibility(choiceMode ? View.VISIBLE : View.GONE);
        // Set on every bind so a recycled row never keeps the previous tag's check. The box is
        // ticked only in choice mode, with a select listener that reports the tag selected.
        check.setChecked(choiceMode && onTagSelectListener != null && onTagSelectListener.isSelected(info));
        // Closes any menu left open on a recycled row.
        item.closeMenu(false);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceMode && onTagSelectListener != null) {
                    // The box is flipped first so that onSelectChanged receives the new state.
                    check.setChecked(!check.isChecked());
                    onTagSelectListener.onSelectChanged(check.isChecked(), info);
                } else if (onTagActionListener != null) {
                    onTagActionListener.onTagClick(info, v);
                }
            }
        });
        item.findViewById(R.id.btn_tag_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs onTagActionListener set before the button is tapped; the row and tag of
                // this binding are passed along.
                onTagActionListener.onModifyClick(item, info);
            }
        });
        item.findViewById(R.id.btn_tag_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTagActionListener.onDeleteClick(item, info);
            }
        });
        return item;
    }
}
