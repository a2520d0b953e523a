/*
 * The keyword panel under a search field: the keywords searched on this screen, newest first.
 * Tapping one hands it to the listener; the panel shows its keywords only while expanded.
 */
package app.core.mobile.search;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchPanel extends LinearLayout {

    public interface OnSearchListener {
        void onKeywordSelected(String key);
    }

    private final List<String> keywords = new ArrayList<>();
    private OnSearchListener listener;
    private boolean expanded;

    public SearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /** Puts the keyword first; an empty one is not kept. */
    public void setKeyword(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return;
        }
        keywords.remove(keyword);
        keywords.add(0, keyword);
        showKeywords();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        showKeywords();
    }

    private void showKeywords() {
        removeAllViews();
        if (!expanded) {
            return;
        }
        for (final String keyword : keywords) {
            TextView view = new TextView(getContext());
            view.setText(keyword);
            view.setPadding(0, 16, 0, 16);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onKeywordSelected(keyword);
                }
            });
            addView(view);
        }
    }
}
