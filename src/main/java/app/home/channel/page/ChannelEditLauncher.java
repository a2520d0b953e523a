/*
 * Opens the channel editor with the channels that the reading page shows.
 */
package app.home.channel.page;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;

public class ChannelEditLauncher {
    public static final String EXTRA_CHANNELS = "channels";

    public static void launch(Activity activity, ArrayList<ChannelItem> channels) {
        Intent intent = new Intent(activity, ChannelEditActivity.class);
        intent.putExtra(EXTRA_CHANNELS, channels);
        activity.startActivity(intent);
    }
}
