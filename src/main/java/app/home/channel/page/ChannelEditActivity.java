/*
 * The channel editor: lists the channels that the reading page shows, in their order.
 */
package app.home.channel.page;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelEditActivity extends AppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel list comes from ChannelEditLauncher's extra; without it the editor shows an
        // empty list.
        List<ChannelItem> channels = (List<ChannelItem>) getIntent().getSerializableExtra(ChannelEditLauncher.EXTRA_CHANNELS);
        List<String> names = new ArrayList<>();
        if (channels != null) {
            for (ChannelItem channel : channels) {
                // One row per channel, showing its name, in the order the list was passed.
                names.add(channel.getChannel());
            }
        }
        // The list is built in code and is the whole content of the screen; no layout file is
        // inflated.
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }
}
