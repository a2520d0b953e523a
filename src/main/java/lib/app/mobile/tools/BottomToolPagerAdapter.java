/*
 * Each page is a prebuilt View from the caller's list: instantiateItem adds it to the pager and
 * returns the view itself as the key, which isViewFromObject matches by identity and destroyItem
 * removes.
 */
package lib.app.mobile.tools;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The pages of an editor panel's tool grid.
 */
public class BottomToolPagerAdapter extends PagerAdapter {
    /**
     * Kept as given; the pager sees changes only after notifyDataSetChanged.
     */
    private final List<? extends View> pages;

    public BottomToolPagerAdapter(List<? extends View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
