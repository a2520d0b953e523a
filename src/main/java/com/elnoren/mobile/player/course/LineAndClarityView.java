/*
 * Rebuilds both option rows from scratch on every data or selection change, so the views always
 * mirror lines and the two selected positions. setVideoData groups the beans and refresh draws the
 * rows. Each tap stores its position through a setter and passes the resulting bean to
 * OnChangeVideoLineListener. The clarity index is clamped to the chosen line's length both when
 * drawing and in getCurrentClarity, so the highlighted option and the returned bean agree.
 */
package com.elnoren.mobile.player.course;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.player.course.model.CourseVideo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The line and clarity chooser of the course player: the video's sources grouped by line name in
 * their order, one row of lines and one of the chosen line's clarities. A tap selects and hands
 * the chosen source on; getCurrentClarity is null once the line position is past the last line.
 */
public class LineAndClarityView extends LinearLayout {

    public interface OnChangeVideoLineListener {
        void onChangeVideoLine(VideoLineBean videoLineBean);
    }

    /**
     * One inner list per line name. Each holds at least one bean, since a group is created only
     * when its first bean arrives, which keeps get(0) in refresh valid.
     */
    private final List<List<VideoLineBean>> lines = new ArrayList<>();
    private final LinearLayout lineRow;
    private final LinearLayout clarityRow;
    private int selectLinePosition;
    private int selectClarityPosition;
    private OnChangeVideoLineListener listener;

    public LineAndClarityView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xCC000000);
        lineRow = new LinearLayout(context);
        clarityRow = new LinearLayout(context);
        addView(lineRow);
        addView(clarityRow);
    }

    public void setOnChangeVideoLineListener(OnChangeVideoLineListener listener) {
        this.listener = listener;
    }

    public void setVideoData(CourseVideo video) {
        // LinkedHashMap keeps lines in order of first appearance: beans A/480, B/480, A/720 give
        // lines [A480, A720] and [B480].
        Map<String, List<VideoLineBean>> byName = new LinkedHashMap<>();
        if (video.getVideoLines() != null) {
            for (VideoLineBean bean : video.getVideoLines()) {
                List<VideoLineBean> line = byName.get(bean.getName());
                if (line == null) {
                    line = new ArrayList<>();
                    byName.put(bean.getName(), line);
                }
                line.add(bean);
            }
        }
        // The selected positions are kept, so the same indices apply to the new data; with no
        // video lines, both rows end up empty.
        lines.clear();
        lines.addAll(byName.values());
        refresh();
    }

    public VideoLineBean getCurrentClarity() {
        if (selectLinePosition < 0 || selectLinePosition >= lines.size()) {
            return null;
        }
        List<VideoLineBean> clarities = lines.get(selectLinePosition);
        // Example: clarity position 2 on a line with two clarities returns index 1, the last one.
        return clarities.get(Math.min(selectClarityPosition, clarities.size() - 1));
    }

    public int getSelectLinePosition() {
        return selectLinePosition;
    }

    public void setSelectLinePosition(int position) {
        selectLinePosition = position;
        refresh();
    }

    public int getSelectClarityPosition() {
        return selectClarityPosition;
    }

    public void setSelectClarityPosition(int position) {
        selectClarityPosition = position;
        refresh();
    }

    private void refresh() {
        lineRow.removeAllViews();
        clarityRow.removeAllViews();
        for (int i = 0; i < lines.size(); i++) {
            final int line = i;
            // Each line option is labelled with its first bean's name, which all beans of the
            // group share.
            addOption(lineRow, lines.get(i).get(0).getName(), i == selectLinePosition, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A line tap keeps the clarity position, so the new line starts at the same
                    // index, clamped to its own length.
                    setSelectLinePosition(line);
                    listener.onChangeVideoLine(getCurrentClarity());
                }
            });
        }
        // An out-of-range line position leaves the clarity row empty.
        if (selectLinePosition < 0 || selectLinePosition >= lines.size()) {
            return;
        }
        List<VideoLineBean> clarities = lines.get(selectLinePosition);
        for (int i = 0; i < clarities.size(); i++) {
            final int clarity = i;
            addOption(clarityRow, clarities.get(i).getPx(), i == Math.min(selectClarityPosition, clarities.size() - 1),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setSelectClarityPosition(clarity);
                            listener.onChangeVideoLine(getCurrentClarity());
                        }
                    });
        }
    }

    private void addOption(LinearLayout row, String text, boolean selected, OnClickListener onClick) {
        TextView option = new TextView(getContext());
        option.setText(text);
        option.setPadding(16, 8, 16, 8);
        option.setTextColor(selected ? 0xFF3A8BFF : Color.WHITE);
        option.setSelected(selected);
        option.setOnClickListener(onClick);
        row.addView(option);
    }
}
