/*
 * Feeds a RecyclerView with one header row, the entries held in dataList, and one load-more footer
 * row. getItem maps each adapter position to a header marker, a list entry or a footer marker.
 * getItemViewType turns that entry into a ViewType ordinal, onCreateViewHolder builds the matching
 * view, and onBindViewHolder pushes the entry into it and wires clicks to contentItemListener. The
 * footer row reuses the single LoadMoreFooterView given to setFooterView, so both setters must be
 * called before the list is shown. addUniqueItems appends new pages and drops entries already
 * present, but leaves notifying the RecyclerView to the caller.
 */
package com.elnoren.study.mine;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.widget.ShareDynamicChapterView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicSubjectView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.mine.info.DynamicListBinder;
import app.mine.info.FooterViewHolder;
import app.mine.info.ItemType;
import app.mine.info.ListItem;
import app.mine.info.UnitViewHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DynamicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Always 1 here. getItem and getItemCount shift data positions by it, so position 0 is always
     * the header row.
     */
    public int headerCount = 1;

    /**
     * Added to the count only when dataList is non-empty, so the footer row disappears when there
     * is no data.
     */
    public int footerCount = 1;

    //数据
    public List<DynamicDataInfo> dataList;

    /**
     * Marker entry that getItem returns for header positions. It carries no content, only its
     * overriding getItemType_.
     */
    public DynamicDataInfo headerItem;

    /**
     * Marker entry returned for any position past the data, that is, for the footer row.
     */
    public DynamicDataInfo footerItem;

    /**
     * Single shared view for the footer row. Every FooterViewHolder that onCreateViewHolder
     * creates wraps this same instance.
     */
    public LoadMoreFooterView footerView;

    /**
     * Receives item clicks and long clicks and is handed to topic and note views. Nothing checks
     * it for null when a click arrives.
     */
    public DynamicListBinder contentItemListener;

    public static class TopicViewHolder extends RecyclerView.ViewHolder {
        public TopicViewHolder(@NonNull ShareDynamicItemView shareDynamicItemView) {
            super(shareDynamicItemView);
        }
    }

    public static class NoteViewHolder extends RecyclerView.ViewHolder {
        public NoteViewHolder(@NonNull ShareDynamicItemView shareDynamicItemView) {
            super(shareDynamicItemView);
        }
    }

    public static class SubjectViewHolder extends RecyclerView.ViewHolder {
        public SubjectViewHolder(@NonNull ShareDynamicSubjectView shareDynamicSubjectView) {
            super(shareDynamicSubjectView);
        }
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public ChapterViewHolder(@NonNull ShareDynamicChapterView shareDynamicChapterView) {
            super(shareDynamicChapterView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps the caller's list by reference, so clearData and addUniqueItems change the caller's
     * list too.
     */
    public DynamicListAdapter(List<DynamicDataInfo> dataList) {
        this.dataList = dataList;
        headerItem = new DynamicDataInfo() {
            @Override
            public ItemType getItemType_() {
                return new ItemType(1);
            }
        };
        footerItem = new DynamicDataInfo() {
            @Override
            public ItemType getItemType_() {
                return new ItemType(3);
            }
        };
    }

    /**
     * Empties the shared list in place and redraws. A null list is left alone and no notify call
     * is made.
     */
    public void clearData() {
        if (dataList != null) {
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike getItemCount, this has no null guard, so dataList must be non-null.
     */
    public int getDataSize() {
        return dataList.size();
    }

    public List<DynamicDataInfo> getDataList() {
        return dataList;
    }

    /**
     * With 3 entries, position 0 gives headerItem, positions 1 to 3 give dataList[0] to
     * dataList[2], and position 4 or higher gives footerItem.
     */
    public DynamicDataInfo getItem(int position) {
        if (position < headerCount) {
            return headerItem;
        } else if (position < headerCount + dataList.size()) {
            return dataList.get(position - headerCount);
        } else {
            return footerItem;
        }
    }

    @Override
    public int getItemCount() {
        int count = dataList != null ? dataList.size() : 0;
        // Ten entries give 10 + 1 + 1 = 12 rows. Zero entries or a null list give only the header
        // row, so the count is 1.
        return count != 0 ? count + headerCount + footerCount : headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        DynamicDataInfo dataInfo = getItem(position);
        // Content codes are not the enum ordinals. Type 2 yields DYNAMIC_NOTE, which is ordinal 0,
        // and type 1 yields DYNAMIC_TOPIC, which is ordinal 1. Both this method and
        // onCreateViewHolder go through ordinal(), so they stay consistent if the enum is
        // reordered.
        int type = dataInfo.getType();
        // content types: 1 topic, 2 note, 3 subject, 4 chapter
        if (type == 1) {
            return ViewType.DYNAMIC_TOPIC.ordinal();
        } else if (type == 2) {
            return ViewType.DYNAMIC_NOTE.ordinal();
        } else if (type == 3) {
            return ViewType.DYNAMIC_SUBJECT.ordinal();
        } else if (type == 4) {
            return ViewType.DYNAMIC_CHAPTER.ordinal();
        }  else if (dataInfo instanceof ListItem) {
            if (dataInfo.getItemType_().isHeader()) {
                return ViewType.HEADER.ordinal();
            } else if (dataInfo.getItemType_().isFooter()){
                return ViewType.LOAD_MORE_FOOTER.ordinal();
            }
        }
        // Reached when no content code and no header or footer marker matched. onCreateViewHolder
        // then falls through to a blank placeholder view.
        return -1;
    }

    public int getFooterCount() {
        return footerCount;
    }

    public LoadMoreFooterView getFooterView() {
        return footerView;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Looks the entry up by holder.getAdapterPosition() rather than by the position argument.
     * Topic and note views also get contentItemListener and are redrawn with updateView, while
     * subject and chapter views only receive the entry.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder instanceof TopicViewHolder) {
            TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
            DynamicDataInfo dataInfo = getItem(holder.getAdapterPosition());
            ShareDynamicItemView itemView = (ShareDynamicItemView) topicViewHolder.itemView;
            itemView.setDynamicDataInfo(dataInfo);
            itemView.setContentItemListener(contentItemListener);
            itemView.updateView();
        } else if (holder instanceof NoteViewHolder) {
            NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
            DynamicDataInfo dataInfo = getItem(holder.getAdapterPosition());
            ShareDynamicItemView itemView = (ShareDynamicItemView) noteViewHolder.itemView;
            itemView.setDynamicDataInfo(dataInfo);
            itemView.setContentItemListener(contentItemListener);
            itemView.updateView();
        } else if (holder instanceof SubjectViewHolder) {
            SubjectViewHolder noteViewHolder = (SubjectViewHolder) holder;
            DynamicDataInfo dynamicDataInfo = getItem(holder.getAdapterPosition());
            ShareDynamicSubjectView itemView = (ShareDynamicSubjectView) noteViewHolder.itemView;
            itemView.setDynamicRecommendInfo(dynamicDataInfo);
        } else if (holder instanceof ChapterViewHolder) {
            ChapterViewHolder noteViewHolder = (ChapterViewHolder) holder;
            DynamicDataInfo dynamicDataInfo = getItem(holder.getAdapterPosition());
            ShareDynamicChapterView itemView = (ShareDynamicChapterView) noteViewHolder.itemView;
            itemView.setDynamicRecommendInfo(dynamicDataInfo);
        }

        // Header and footer rows get no click handlers. Every other row forwards clicks and long
        // clicks to contentItemListener.
        int itemViewType = getItemViewType(holder.getAdapterPosition());
        if (itemViewType != ViewType.HEADER.ordinal() && itemViewType != ViewType.LOAD_MORE_FOOTER.ordinal()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Reports the position captured when this holder was bound, not the holder's
                    // current adapter position.
                    contentItemListener.onItemClick(v, position);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    // The listener's result is returned, so true consumes the long press and no
                    // plain click follows it.
                    boolean handled = contentItemListener.onItemLongClick(v, position);
                    NBSActionInstrumentation.onLongClickEventExit();
                    return handled;
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Converts 5dp to pixels for the current screen, and the cast truncates the result:
        // density 2.0 gives 10 and density 1.5 gives 7.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                parent.getContext().getResources().getDisplayMetrics());
        RecyclerView.ViewHolder holder;
        if (viewType == ViewType.DYNAMIC_TOPIC.ordinal()) {
            ShareDynamicItemView shareDynamicItemView = new ShareDynamicItemView(parent.getContext());
            shareDynamicItemView.setPaddingLeft(padding);
            shareDynamicItemView.setPaddingRight(padding);
            holder = new TopicViewHolder(shareDynamicItemView);
        } else if (viewType == ViewType.DYNAMIC_NOTE.ordinal()) {
            ShareDynamicItemView shareDynamicItemView = new ShareDynamicItemView(parent.getContext());
            shareDynamicItemView.setPaddingLeft(padding);
            shareDynamicItemView.setPaddingRight(padding);
            holder = new NoteViewHolder(shareDynamicItemView);
        } else if (viewType == ViewType.DYNAMIC_SUBJECT.ordinal()) {
            ShareDynamicSubjectView shareDynamicSubjectView = new ShareDynamicSubjectView(parent.getContext());
            shareDynamicSubjectView.setPaddingLeft(padding);
            shareDynamicSubjectView.setPaddingRight(padding);
            holder = new SubjectViewHolder(shareDynamicSubjectView);
        } else if (viewType == ViewType.DYNAMIC_CHAPTER.ordinal()) {
            ShareDynamicChapterView shareDynamicChapterView = new ShareDynamicChapterView(parent.getContext());
            shareDynamicChapterView.setPaddingLeft(padding);
            shareDynamicChapterView.setPaddingRight(padding);
            holder = new ChapterViewHolder(shareDynamicChapterView);
        } else if (viewType == ViewType.HEADER.ordinal()) {
            // Inflated with attachToRoot false, so the RecyclerView attaches the view itself while
            // the parent's layout params still apply.
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.personal_info_header_tab_note, parent, false);
            holder = new HeaderViewHolder(headerView);
        } else if (viewType == ViewType.LOAD_MORE_FOOTER.ordinal()) {
            // Wraps the shared footerView, so setFooterView must have been called before the
            // footer row is first created.
            holder = new FooterViewHolder(footerView);
        } else {
            // Fallback for type -1 from getItemViewType. A blank View keeps the adapter from ever
            // returning a null holder.
            holder = new UnitViewHolder(new View(parent.getContext()));
        }
        return holder;
    }

    /**
     * Removes from the caller's items every entry that isSameItem already finds in dataList,
     * appends the rest and returns how many were appended. For example, 20 incoming entries with 3
     * already present return 17. The passed list is changed in place, so it must support
     * Iterator.remove. Entries repeated within items are not compared with each other. No notify
     * call is made here.
     */
    public int addUniqueItems(List<DynamicDataInfo> items) {
        if (items != null && !items.isEmpty()) {
            Iterator<DynamicDataInfo> iterator = items.iterator();
            while (iterator.hasNext()) {
                DynamicDataInfo item = iterator.next();
                for (DynamicDataInfo info : dataList) {
                    if (isSameItem(item, info)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            dataList.addAll(items);
            return items.size();
        } else {
            // Null or empty input adds nothing and returns 0.
            return 0;
        }
    }

    public void setFooterView(LoadMoreFooterView loadMoreFooterView) {
        footerView = loadMoreFooterView;
    }

    public void setContentItemListener(DynamicListBinder contentItemListener) {
        this.contentItemListener = contentItemListener;
    }

    /**
     * Entries of different content types never match. Topics compare ids with ==, notes compare
     * cids with Objects.equals (so two null cids count as equal), and subjects compare resource
     * URLs. Chapters and any other type always return false, so they are never treated as
     * duplicates.
     */
    private boolean isSameItem(DynamicDataInfo item1, DynamicDataInfo item2) {
        int type1 = item1.getType();
        int type2 = item2.getType();
        if (type2 != type1) {
            return false;
        }
        if (type1 == 1) {
            return item2.getTopic().getId() == item1.getTopic().getId();
        }
        if (type1 == 2) {
            return Objects.equals(item2.getNote().getCid(), item1.getNote().getCid());
        }
        if (type1 == 3) {
            return Objects.equals(item1.getData().getResUrl(), item2.getData().getResUrl());
        }
        return false;
    }

    /**
     * Only ordinal() values are used as RecyclerView view types, so the order of these constants
     * fixes those numbers.
     */
    public enum ViewType {
        DYNAMIC_NOTE, DYNAMIC_TOPIC, DYNAMIC_SUBJECT, DYNAMIC_CHAPTER, HEADER, LOAD_MORE_FOOTER
    }
}
