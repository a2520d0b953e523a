/*
 * Robolectric tests of three building blocks of the profile list, each built directly with no
 * server. The adapter must drop posts it already holds and frame its posts with a header row and a
 * load-more footer row. The footer must call its load listener on a tap only while more pages
 * exist, and only once until loading finishes. The inset helper must notify a bound listener of
 * inset changes and drop it once its lifecycle owner is destroyed.
 */
package app.mine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.study.mine.DynamicListAdapter;
import com.elnoren.study.mine.LoadMoreFooterView;
import com.elnoren.study.mine.WindowInsetHelper;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileListRulesTest {

    /**
     * Builds a post from JSON with Gson, so each case sets only the fields the adapter compares:
     * the type plus a topic id or a note cid.
     */
    private static DynamicDataInfo post(String json) {
        return new Gson().fromJson(json, DynamicDataInfo.class);
    }

    @Test
    public void adapterDropsPostsItHoldsAndFramesThemWithHeaderAndFooter() {
        DynamicListAdapter adapter = new DynamicListAdapter(new ArrayList<DynamicDataInfo>());
        // With no posts the adapter already reports one row, so the framing rows are not both
        // counted while the list is empty.
        assertEquals(1, adapter.getItemCount());
        // The return value is the number of posts actually added; two distinct posts give 2.
        assertEquals(2, adapter.addUniqueItems(new ArrayList<>(Arrays.asList(
                post("{\"type\":1,\"topic\":{\"id\":7}}"), post("{\"type\":2,\"note\":{\"cid\":\"n1\"}}")))));
        // Topic 7 is already held and is dropped, while note n2 and topic 8 are new, so only two
        // of these three are added.
        List<DynamicDataInfo> again = new ArrayList<>(Arrays.asList(post("{\"type\":1,\"topic\":{\"id\":7}}"),
                post("{\"type\":2,\"note\":{\"cid\":\"n2\"}}"), post("{\"type\":1,\"topic\":{\"id\":8}}")));
        assertEquals(2, adapter.addUniqueItems(again));
        // One header row, four unique posts (topic 7, note n1, note n2, topic 8) and one footer
        // row make six.
        assertEquals(1 + 4 + 1, adapter.getItemCount());
        assertEquals(DynamicListAdapter.ViewType.HEADER.ordinal(), adapter.getItemViewType(0));
        // Posts keep their insertion order after the header, so row 1 is topic 7 and row 2 is note
        // n1.
        assertEquals(DynamicListAdapter.ViewType.DYNAMIC_TOPIC.ordinal(), adapter.getItemViewType(1));
        assertEquals(DynamicListAdapter.ViewType.DYNAMIC_NOTE.ordinal(), adapter.getItemViewType(2));
        // The footer takes the last position, 1 + 4 = 5.
        assertEquals(DynamicListAdapter.ViewType.LOAD_MORE_FOOTER.ordinal(), adapter.getItemViewType(5));
    }

    @Test
    public void footerLoadsOnTapOnlyWhileThereIsMore() {
        LoadMoreFooterView footer = new LoadMoreFooterView(RuntimeEnvironment.getApplication());
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        // The footer is bound to a list with a layout manager before any tap.
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        footer.setRecyclerView(list);
        // A one-element array lets the lambda change the counter.
        final int[] loads = {0};
        footer.setOnLoadMoreListener(() -> loads[0]++);

        // A tap before setHasMore(true) must not load.
        footer.textView.performClick();
        assertEquals(0, loads[0]);
        // setHasMore returns the footer, so calls chain; updateText then refreshes the label.
        footer.setHasMore(true).updateText();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_more_footer_more), footer.textView.getText());
        // Two quick taps give one load: the first puts the footer into loading, and the second is
        // ignored while it loads.
        footer.textView.performClick();
        footer.textView.performClick();
        assertEquals(1, loads[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_more_footer_loading), footer.textView.getText());
        // finishLoading ends the loading state; with no more pages the label switches to the
        // no-more text.
        footer.finishLoading().setHasMore(false).updateText();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_more_footer_no_more), footer.textView.getText());
    }

    @Test
    public void insetListenersHearChangesUntilTheirOwnerIsDestroyed() {
        // The owner lambda must return a registry that is built with that same owner, so the
        // registry is held in an array filled after the lambda exists.
        final LifecycleRegistry[] registry = new LifecycleRegistry[1];
        LifecycleOwner owner = () -> registry[0];
        registry[0] = new LifecycleRegistry(owner);
        // The owner is moved to created before binding, so the helper sees a live lifecycle.
        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        WindowInsetHelper helper = new WindowInsetHelper();
        final List<Integer> tops = new ArrayList<>();
        helper.bindListener(owner, h -> tops.add(h.getTop()));

        // Rect takes left, top, right, bottom, so the top inset is 24 and the bottom inset is 48.
        helper.setInsets(new Rect(0, 24, 0, 48));
        assertEquals(Arrays.asList(24), tops);
        assertEquals(48, helper.getBottom());
        // Destroying the owner must remove the listener, so the later change to 30 is neither
        // recorded nor kept in the helper's listener list.
        registry[0].handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        helper.setInsets(new Rect(0, 30, 0, 0));
        assertEquals(1, tops.size());
        assertTrue(helper.listeners.isEmpty());
        assertFalse(tops.contains(30));
    }
}
