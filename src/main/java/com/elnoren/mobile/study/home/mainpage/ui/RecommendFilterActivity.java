/*
 * The recommendation filter screen, opened from the channel list with the channel tree and the
 * picked channel; it shows the picked channel.
 */
package com.elnoren.mobile.study.home.mainpage.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

public class RecommendFilterActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelItem channel = getIntent().getParcelableExtra("selectedChannel");
        TextView title = new TextView(this);
        title.setText(channel == null ? "" : channel.getChannel());
        setContentView(title);
    }
}
