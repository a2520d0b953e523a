/*
 * Tests TopicTagListFragment, the label list of a group board, against a local StubServer. Labels
 * are added through BuildNewTagActivity, which the list starts for a result from its right button;
 * the test builds that page itself and hands its result back by hand. A second copy of the list,
 * opened in choice mode over given labels, deletes them in a batch. The test registers itself on
 * the default EventBus in setup and unregisters in teardown, to count TopicTagsChangedEvent posts.
 */
package group.reply.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.ui.BuildNewTagActivity;
import com.elnoren.mobile.study.app.StudyApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.core.framework.navigation.ActivityJumper;
import app.mobile.feature.group.event.TopicTagsChangedEvent;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TopicTagListFragmentTest {
    private StubServer server;
    /**
     * JUnit makes a new test instance for each test, so this list only holds events posted during
     * the current test.
     */
    private final List<TopicTagsChangedEvent> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // The default bus is shared by every test in the process. Unregistering in stopServer
        // keeps finished tests from collecting events posted by later ones.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    /**
     * With the default thread mode, this runs on whichever thread posts the event.
     */
    @Subscribe
    public void onTagsChanged(TopicTagsChangedEvent event) {
        events.add(event);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Activity open(Bundle args) {
        Intent intent = ActivityJumper.intentFor(RuntimeEnvironment.getApplication(), TopicTagListFragment.class, args);
        return Robolectric.buildActivity(app.core.framework.navigation.FragmentContainerActivity.class, intent).setup().get();
    }

    /**
     * The board id is the only group field set, under the "groupInfo" key.
     */
    private static Bundle groupArgs() {
        Group group = new Group();
        group.setBbsid("bbs1");
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        return args;
    }

    /** Adds a label through the label page that the list opens, and hands its result back. */
    private static void addLabel(Activity list, String name) throws Exception {
        // Robolectric records the start for result but does not launch the page, so it is built
        // from the captured intent.
        list.findViewById(R.id.btnRight).performClick();
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BuildNewTagActivity.class.getName(), started.intent.getComponent().getClassName());
        final BuildNewTagActivity page = Robolectric.buildActivity(BuildNewTagActivity.class, started.intent).setup().get();
        ((EditText) page.findViewById(R.id.et_tag_name)).setText(name);
        page.findViewById(R.id.btn_tag_save).performClick();
        // Saving goes through the server; the page finishing marks the end of that round trip.
        await(page::isFinishing);
        // Delivers the page's result code and intent to the list, as onActivityResult would.
        shadowOf(list).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void labelsAreAddedListedAndBatchDeleted() throws Exception {
        final Activity list = open(groupArgs());
        final ListView rows = list.findViewById(R.id.lvTopic);
        // Once loading ends, an empty board shows the no-label view.
        await(() -> list.findViewById(R.id.pbWait).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_no_tag_view).getVisibility());
        addLabel(list, "homework");
        addLabel(list, "notice");
        // The adapter holds one row more than there are labels: two labels make a count of 3,
        // hence the "- 1" below.
        await(() -> rows.getAdapter().getCount() == 3);
        assertEquals(2, rows.getAdapter().getCount() - 1);
        assertEquals(View.GONE, list.findViewById(R.id.ll_no_tag_view).getVisibility());

        final Activity batch = openChoiceMode(rows);
        // btnLeft2 is pressed before delete. With both labels then removed, the returned label
        // list is empty and exactly one change event is posted.
        batch.findViewById(R.id.btnLeft2).performClick();
        batch.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(batch::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(batch).getResultCode());
        assertTrue(shadowOf(batch).getResultIntent().getParcelableArrayListExtra("listLabelArray").isEmpty());
        assertEquals(1, events.size());

        // A fresh list reloads from the server and shows no labels again, so the deletion reached
        // the server.
        final Activity again = open(groupArgs());
        await(() -> again.findViewById(R.id.pbWait).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_no_tag_view).getVisibility());
    }

    /** Opens the list in choice mode over the first two labels shown in rows. */
    private Activity openChoiceMode(ListView rows) throws Exception {
        ArrayList<TopicTagsInfo> tags = new ArrayList<>();
        tags.add((TopicTagsInfo) rows.getAdapter().getItem(0));
        tags.add((TopicTagsInfo) rows.getAdapter().getItem(1));
        Bundle args = groupArgs();
        args.putBoolean("choiceModel", true);
        args.putParcelableArrayList("listTopicTag", tags);
        return open(args);
    }

    @Test
    public void deletingSomeSelectedLabelsResetsTheDeleteBar() throws Exception {
        Activity list = open(groupArgs());
        final ListView rows = list.findViewById(R.id.lvTopic);
        addLabel(list, "homework");
        addLabel(list, "notice");
        await(() -> rows.getAdapter().getCount() == 3);
        final Activity batch = openChoiceMode(rows);
        ListView batchRows = batch.findViewById(R.id.lvTopic);
        // Clicks a row view built straight from the adapter for position 0 before deleting. After
        // that deletion one label remains.
        batchRows.getAdapter().getView(0, null, batchRows).performClick();
        TextView delete = batch.findViewById(R.id.btn_delete);
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> batch.findViewById(R.id.pbWait).getVisibility() == View.GONE);
        assertEquals(1, batchRows.getAdapter().getCount() - 1);
        // After a partial delete the delete text turns grey (#b3b3b3). Pressing it again opens no
        // new confirm dialog, because the bar has been reset to nothing selected.
        assertEquals(Color.parseColor("#b3b3b3"), delete.getCurrentTextColor());
        Dialog confirm = ShadowDialog.getLatestDialog();
        delete.performClick();
        assertEquals(confirm, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLabelNameTakenOnTheBoardIsRefused() throws Exception {
        Activity list = open(groupArgs());
        addLabel(list, "homework");
        list.findViewById(R.id.btnRight).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        final BuildNewTagActivity page = Robolectric.buildActivity(BuildNewTagActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.et_tag_name)).setText("homework");
        page.findViewById(R.id.btn_tag_save).performClick();
        await(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertEquals("标签已存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }
}
