/*
 * Backs a ViewPager with a list of fragments and a parallel list of channel items, where the
 * fragment at position i is shown under the title of the channel item at i. setData and clearData
 * replace both lists together and then notify the pager, which asks getItemPosition which existing
 * pages to keep.
 */
package app.study.home.mainpage.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    public final List<Fragment> fragments = new ArrayList<>();
    public final List<ChannelItem> channelItems = new ArrayList<>();

    public ChannelPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Both lists are cleared before copying, so the adapter keeps its own lists and only reads the
     * caller's. Position i in one list should match position i in the other.
     */
    public void setData(List<Fragment> fragments, List<ChannelItem> channelItems) {
        this.fragments.clear();
        this.channelItems.clear();

        this.fragments.addAll(fragments);
        this.channelItems.addAll(channelItems);

        notifyDataSetChanged();
    }

    public void clearData() {
        this.fragments.clear();
        this.channelItems.clear();

        notifyDataSetChanged();
    }
    public List<ChannelItem> getChannels() {
        return this.channelItems;
    }
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (position >= 0 && position < fragments.size()) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    /**
     * Matches by identity. A fragment still in the list keeps its new index, and one dropped by
     * setData gives POSITION_NONE, so the pager destroys that page and builds it again.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) == object) {
                return i;
            }
        }

        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // An empty channel list gives an empty title instead of an index lookup.
        return channelItems.isEmpty() ? "" : channelItems.get(position).getChannel();
    }

    public ChannelItem getChannel2(int position) {
        if (position >= 0 && position < channelItems.size()) {
            return channelItems.get(position);
        } else {
            return null;
        }
    }
}
