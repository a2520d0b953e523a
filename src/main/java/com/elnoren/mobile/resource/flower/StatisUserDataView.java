/*
 * Shows a user's flower record: the flowers received and the resources read, each line only
 * when its count is above zero.
 */
package com.elnoren.mobile.resource.flower;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.model.Account;

public class StatisUserDataView extends LinearLayout {
    private final TextView flowersText;
    private final TextView readsText;

    public StatisUserDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flowersText = new TextView(context);
        readsText = new TextView(context);
        addView(flowersText);
        addView(readsText);
    }

    /** Fills the lines and gives how many are shown; 0 means nothing to show. */
    public int setData(UserFlowerData data, Account account) {
        int shown = 0;
        shown += bind(flowersText, R.string.flower_count, data.flowers);
        shown += bind(readsText, R.string.read_count, data.reads);
        return shown;
    }

    public int getDisplayState(UserFlowerData data, Account account) {
        return data == null ? 0 : setData(data, account);
    }

    private int bind(TextView text, int format, long count) {
        text.setText(getContext().getString(format, count));
        text.setVisibility(count > 0 ? VISIBLE : GONE);
        return count > 0 ? 1 : 0;
    }
}
