/*
 * Tests the banner pieces on Robolectric. The banner helper puts a BannerAdapter, a
 * SpaceItemDecoration and a LoopPagerSnapHelper on a RecyclerView and sizes it by hand so its
 * pages exist at once. The first test checks image loading, decoration inset, click position, page
 * selection through a SnapScrollListener and scaling by a ScalePageTransformer, then clearing the
 * data. The second checks where a strong fling past the last page snaps with looping on and off,
 * and the third checks the transformer's scale on its own.
 */
package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.study.home.mainpage.view.horizontal.HLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.banner.layout.SpaceItemDecoration;
import app.banner.transform.ScalePageTransformer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private RecyclerView banner(Activity activity, BannerAdapter adapter, LoopPagerSnapHelper snap) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new HLayoutManager(activity, 0));
        recyclerView.addItemDecoration(new SpaceItemDecoration(10, 4, 20));
        recyclerView.setAdapter(adapter);
        snap.attachToRecyclerView(recyclerView);
        activity.setContentView(recyclerView);
        // Measuring and laying out by hand gives the list a fixed 400 by 200 size, so its children
        // are created and positioned without waiting for a frame.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 200);
        return recyclerView;
    }

    @Test
    public void bannerShowsPagesSelectsThemAndScalesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdapter adapter = new BannerAdapter(activity);
        adapter.setImageLoader(new DefaultImageLoader());
        List<Integer> clicked = new ArrayList<>();
        adapter.setItemClickListener(clicked::add);
        adapter.setData(Arrays.asList("//img.example/a.png", "//img.example/b.png", "//img.example/c.png"));
        RecyclerView recyclerView = banner(activity, adapter, new LoopPagerSnapHelper());

        ImageView first = (ImageView) recyclerView.getChildAt(0);
        assertNotNull(first.getDrawable());
        assertEquals("http://img.example/a.png", first.getTag());
        Rect offsets = new Rect();
        recyclerView.getDecoratedBoundsWithMargins(first, offsets);
        // The first page is expected to sit 10 px in from its decorated bounds on the left.
        assertEquals(10, first.getLeft() - offsets.left);
        first.performClick();
        // The click listener receives the adapter position, 0 for the first page.
        assertEquals(Arrays.asList(0), clicked);

        ScalePageTransformer transformer = new ScalePageTransformer.Builder().setMaxScale(0.8f).build();
        List<Integer> selected = new ArrayList<>();
        recyclerView.addOnScrollListener(new SnapScrollListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The transformer is handed the page at the reported position and its offset on
                // each scroll step.
                View page = recyclerView.getLayoutManager().findViewByPosition(position);
                transformer.transformPage(page, positionOffset);
            }
        });
        // A 414 px scroll is expected to land on page 1 and report it once, with that page at full
        // scale.
        recyclerView.scrollBy(414, 0);
        assertEquals(Arrays.asList(1), selected);
        View second = recyclerView.getLayoutManager().findViewByPosition(1);
        assertEquals(1f, second.getScaleX(), 0.01f);

        // Null data is accepted and leaves the adapter empty.
        adapter.setData(null);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void flingPastTheLastPageLoopsToTheFirstOnlyWhenLooping() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdapter adapter = new BannerAdapter(activity);
        adapter.setData(Arrays.asList("a", "b", "c"));
        LoopPagerSnapHelper snap = new LoopPagerSnapHelper();
        RecyclerView recyclerView = banner(activity, adapter, snap);
        // Scrolling far to the right brings the list to its last page before the fling is tested.
        recyclerView.scrollBy(2000, 0);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // With looping on, a fling of 8000 past the last of three pages snaps back to position 0.
        assertEquals(0, snap.findTargetSnapPosition(manager, 8000, 0));
        snap.setLoopEnabled(false);
        // With looping off, the same fling gives 3, one past the last index 2.
        assertEquals(3, snap.findTargetSnapPosition(manager, 8000, 0));
    }

    @Test
    public void scaleShrinksPagesAwayFromTheCentre() {
        ScalePageTransformer transformer = new ScalePageTransformer.Builder()
                .setTotalScale(1f).setMaxScale(0.8f).build();
        View page = new View(Robolectric.buildActivity(Activity.class).get());
        // An offset of -1, a full page from the centre, gives the smallest scale, 0.8.
        transformer.transformPage(page, -1f);
        assertEquals(0.8f, page.getScaleX(), 0.001f);
        // Half a page off centre is expected to give 0.9, midway between 1 and 0.8.
        transformer.transformPage(page, 0.5f);
        assertEquals(0.9f, page.getScaleY(), 0.001f);
    }
}
