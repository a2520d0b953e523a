/*
 * Tests TeacherResourceBatchEditActivity, a multi-select editor for a course's resources, against
 * a local server whose resource table is the static list CourseResourceRoutes.RESOURCES. Each test
 * fills that list with file() and folder() rows and opens the screen for a folder id. It then
 * drives paging, a drag reorder, delete, move, share, select-all and a change broadcast.
 * Afterwards it checks both the titles on screen and the rows the server holds. An account with
 * uid t1 is set as current before each test.
 */
package com.elnoren.mobile.course.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.MoveCourseDataActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.CourseResourceRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TeacherResourceBatchEditActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        // The share test expects the shared cards to carry uid t1, taken from this account.
        Account account = new Account();
        account.setUid("t1");
        AccountManager.getInstance().setAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every row belongs to course c1, and its dataId also serves as its key. cataid sets the kind
     * of row, and content is a JSON string that the screen reads its display data from.
     */
    private static void add(String dataId, String folderId, String cataid, String content) {
        JsonObject row = new JsonObject();
        row.addProperty("dataId", dataId);
        row.addProperty("courseId", "c1");
        row.addProperty("folderId", folderId);
        row.addProperty("cataid", cataid);
        row.addProperty("key", dataId);
        row.addProperty("content", content);
        CourseResourceRoutes.RESOURCES.add(row);
    }

    private static void file(String dataId, String folderId) {
        // file() rows use one cataid and folder() rows another. The name in content becomes the
        // row title that rows() reads back, so dataId 3 shows as 资料3.
        add(dataId, folderId, "100000015", "{\"name\":\"资料" + dataId + "\"}");
    }

    private static void folder(String cfid, String name) {
        // Folders are always placed at the root (folderId -1), with cfid equal to their dataId. As
        // a result, serverIds("-1") lists folders as well as root files.
        add(cfid, "-1", "100000017", "{\"cfid\":" + cfid + ",\"folderName\":\"" + name + "\"}");
    }

    /** The data ids that the server holds in a folder, in order. */
    private static List<String> serverIds(String folderId) {
        // Walks the shared list in order, so a reorder saved on the server shows up as a changed
        // id order.
        List<String> ids = new ArrayList<>();
        for (JsonObject row : CourseResourceRoutes.RESOURCES) {
            if (row.get("folderId").getAsString().equals(folderId)) {
                ids.add(row.get("dataId").getAsString());
            }
        }
        return ids;
    }

    /**
     * Idles before each check, so work already posted counts on the first try. Up to 300 tries, 20
     * ms apart (about 6 s), then fails with an AssertionError.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }

    private static SwipeRecyclerView list(Activity activity) {
        SwipeRecyclerView list = activity.findViewById(R.id.listView);
        // An exact 20000-pixel height makes every loaded row get laid out, so
        // findViewHolderForAdapterPosition returns a holder for each position. With a short
        // height, off-screen rows would have no holder and rows() would fail.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The titles of the rows on screen, by position. */
    private static List<String> rows(Activity activity) {
        List<String> titles = new ArrayList<>();
        SwipeRecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Items without a tv_title, such as the load-more footer, are skipped, so the list
            // holds resource titles only.
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static Activity open(String rootId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherResourceBatchEditActivity.class)
                .putExtra("courseId", "c1").putExtra("rootId", rootId).putExtra("unitId", "u1");
        Activity activity = Robolectric.buildActivity(TeacherResourceBatchEditActivity.class, intent).setup().get();
        await(() -> !rows(activity).isEmpty());
        return activity;
    }

    private static void tapRow(Activity activity, int index) {
        // Clicks by child index, which matches the adapter position only because list() lays every
        // row out from the top.
        list(activity).getChildAt(index).performClick();
    }

    private static CToolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolBar);
    }

    @Test
    public void pagesLoadAndADraggedOrderIsSaved() throws Exception {
        // Twenty-five files at the root, plus one file in folder 7 that must not appear or be
        // touched when the root's order is saved.
        for (int i = 1; i <= 25; i++) {
            file(String.valueOf(i), "-1");
        }
        file("99", "7");
        Activity activity = open("");
        // The first page holds 20 rows. Clicking the LoadMoreFooter child fetches the other 5, and
        // 资料25 ends up last.
        assertEquals(20, rows(activity).size());
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            if (list(activity).getChildAt(i) instanceof LoadMoreFooter) {
                list(activity).getChildAt(i).performClick();
            }
        }
        await(() -> rows(activity).size() == 25);
        assertEquals("资料25", rows(activity).get(24));

        SwipeRecyclerView list = list(activity);
        // A drag is simulated by calling the move listener of the SwipeRecyclerView's touch
        // helper, reached by reflection through the private field mItemTouchHelper. The test
        // depends on that field name.
        Field helper = SwipeRecyclerView.class.getDeclaredField("mItemTouchHelper");
        helper.setAccessible(true);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        ((DefaultItemTouchHelper) helper.get(list)).getOnItemMoveListener().onItemMove(first, second);
        // Moving holder 0 onto holder 1 swaps the first two rows on screen.
        assertEquals(List.of("资料2", "资料1", "资料3"), rows(activity).subList(0, 3));
        // The right toolbar action saves the new order and finishes with RESULT_OK. The server's
        // root rows now start 2, 1, 3, and the row in folder 7 keeps its place.
        toolbar(activity).getRightAction().performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("2", "1", "3"), serverIds("-1").subList(0, 3));
        assertEquals("99", serverIds("7").get(0));
    }

    @Test
    public void deleteRemovesTheSelectedRowsAfterConfirmingAndLeavingReportsTheChange() throws Exception {
        file("1", "-1");
        file("2", "-1");
        file("3", "-1");
        Activity activity = open("");
        // Selects the rows at positions 0 and 2, which are 资料1 and 资料3.
        tapRow(activity, 0);
        tapRow(activity, 2);
        activity.findViewById(R.id.tvDelete).performClick();
        // Cancelling the confirm dialog sends nothing, so the server still holds all three rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(3, serverIds("-1").size());

        activity.findViewById(R.id.tvDelete).performClick();
        // Confirming deletes ids 1 and 3 on the server and drops their rows, leaving 资料2. With the
        // selection now empty, tvDelete is no longer clickable.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> rows(activity).size() == 1);
        assertEquals("资料2", rows(activity).get(0));
        assertEquals(List.of("2"), serverIds("-1"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.tvDelete).isClickable());
        // After a successful delete, leaving returns RESULT_OK, so the caller can see that the
        // content changed.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusedDeleteKeepsTheRowsAndTellsTheUser() throws Exception {
        file("1", "-1");
        file("2", "-1");
        Activity activity = open("");
        tapRow(activity, 0);
        // Removing row 1 from the server table while it stays selected on screen makes the delete
        // fail. The screen then keeps both rows, shows the failure toast, and leaves with
        // RESULT_CANCELED because nothing changed.
        CourseResourceRoutes.RESOURCES.remove(0);
        activity.findViewById(R.id.tvDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(activity).size());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void moveSendsTheSelectionToAnotherFolderAndDropsItsRows() throws Exception {
        // Two folders sit at the root and two files sit in folder 7. The screen is opened on
        // folder 7, so its rows are 资料1 and 资料2.
        folder("7", "第一章");
        folder("8", "第二章");
        file("1", "7");
        file("2", "7");
        Activity activity = open("7");
        tapRow(activity, 1);
        activity.findViewById(R.id.tvMove).performClick();
        Intent move = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveCourseDataActivity.class.getName(), move.getComponent().getClassName());
        // The move screen gets the current folder as a long parentFolderId; here that is 7.
        assertEquals(7L, move.getLongExtra("parentFolderId", 0));

        MoveCourseDataActivity picker = Robolectric.buildActivity(MoveCourseDataActivity.class, move).setup().get();
        // The picker's folder list is the first child of its content view.
        ListView folders = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker offers the course root and 第二章 but not 第一章, which is the folder the items are
        // already in.
        await(() -> folders.getAdapter().getCount() == 2);
        assertEquals("课程根目录", folders.getAdapter().getItem(0));
        assertEquals("第二章", folders.getAdapter().getItem(1));
        // Picking 第二章 moves the selected file 2 into folder 8 on the server and finishes the
        // picker. The folders and file 1 stay where they were.
        folders.performItemClick(null, 1, 1);
        await(picker::isFinishing);
        assertEquals(List.of("7", "8", "1", "2"), List.of(serverIds("-1").get(0), serverIds("-1").get(1),
                serverIds("7").get(0), serverIds("8").get(0)));

        // Handing the picker's OK result back makes the screen drop the moved row. Leaving
        // afterwards reports RESULT_OK.
        shadowOf(activity).receiveResult(move, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("资料1"), rows(activity));
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void moveFromTheRootOffersOnlyTheOtherFolders() throws Exception {
        folder("7", "第一章");
        folder("8", "第二章");
        file("1", "-1");
        Activity activity = open("");
        tapRow(activity, 0);
        activity.findViewById(R.id.tvMove).performClick();
        Intent move = shadowOf(activity).getNextStartedActivity();
        // From the root, parentFolderId is -1. With row 0 selected, the picker leaves out both the
        // root and the selected folder, so only 第二章 remains.
        assertEquals(-1L, move.getLongExtra("parentFolderId", 0));
        MoveCourseDataActivity picker = Robolectric.buildActivity(MoveCourseDataActivity.class, move).setup().get();
        ListView folders = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> folders.getAdapter().getCount() == 1);
        assertEquals("第二章", folders.getAdapter().getItem(0));
    }

    @Test
    public void shareSendsTheSelectedResourcesButNoFolder() throws Exception {
        folder("7", "第一章");
        file("1", "-1");
        Activity activity = open("");
        // Row 0 is folder 第一章, so row 1 is file 资料1. With only a file selected, share is enabled.
        // It starts a chooser whose wrapped intent carries the cards as EXTRA_TEXT, including the
        // file name and the account uid.
        tapRow(activity, 1);
        View share = activity.findViewById(R.id.tvTransfer);
        assertTrue(share.isClickable());
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String cards = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(cards, cards.contains("资料1") && cards.contains("\"uid\":\"t1\""));

        // Adding the folder to the selection disables share.
        tapRow(activity, 0);
        assertFalse(share.isClickable());
    }

    @Test
    public void selectAllTogglesAndABroadcastChangeDropsTheSelectedRows() throws Exception {
        file("1", "-1");
        file("2", "-1");
        Activity activity = open("");
        CToolbar toolbar = toolbar(activity);
        // The second left toolbar action toggles between select-all and clear-all, and its label
        // follows. After two taps nothing is selected, so move is not clickable.
        assertEquals("全选", toolbar.getLeftAction2().getText().toString());
        toolbar.getLeftAction2().performClick();
        assertEquals("取消全选", toolbar.getLeftAction2().getText().toString());
        toolbar.getLeftAction2().performClick();
        assertEquals("全选", toolbar.getLeftAction2().getText().toString());
        assertFalse(activity.findViewById(R.id.tvMove).isClickable());

        tapRow(activity, 1);
        // RESOURCE_CHANGE_ACTION makes the screen drop the selected rows, here 资料2. The idle call
        // delivers the broadcast to the receiver first.
        activity.sendBroadcast(new Intent(TeacherResourceBatchEditActivity.RESOURCE_CHANGE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("资料1"), rows(activity));
    }
}
