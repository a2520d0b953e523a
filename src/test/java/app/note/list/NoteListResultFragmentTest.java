/*
 * Robolectric tests of the note list fragment, run against a local StubServer. They cover the root
 * listing with server counts, picker mode, search, creating notes and notebooks, batch actions,
 * row popups, praise with rollback, the draft box, the unsynced-notes header and how a sync merges
 * local edits. Each test first seeds notes and notebooks through the local managers. It can push
 * them to the server with the same sync request the app sends, and then opens the fragment in a
 * FragmentContainerActivity or through NoteSearchActivity. Server answers arrive on other threads,
 * so the tests poll the main looper with waitFor before asserting.
 */
package app.note.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.ui.MoveFolderActivity;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.mobile.note.ui.NoteSearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ContactsApi;
import app.cache.EventCache;
import app.core.framework.navigation.ActivityJumper;
import app.core.framework.navigation.FragmentContainerActivity;
import app.note.data.NoteBookManager;
import app.note.data.NoteDatabase;
import app.note.data.NoteManager;
import app.note.data.NoteSyncHelper;
import app.note.sync.NoteSyncManager;
import app.toolbar.ArgumentKeys;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NoteListResultFragmentTest {

    /**
     * Replaced inside tests that stop the server, so tearDown always stops the running instance.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The app reads the server address from this system property, so it must be set before any
        // fragment or request runs.
        System.setProperty("app.server", server.url());
        app = RuntimeEnvironment.getApplication();
        Account account = new Account();
        account.setPuid("p1");
        account.setUid("u1");
        account.setName("Li");
        AccountManager.getInstance().setAccount(account);
        // EventCache is a shared singleton, so picks stored by an earlier picker test are cleared
        // here.
        EventCache.getInstance().remove("listSelected");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 1500 rounds with a 10 ms sleep each, about 15 seconds plus looper time, and runs
     * posted main-thread work every round. After a last idle it asserts the condition, so a
     * timeout fails the test instead of letting it go on.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !holds(condition); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A condition on data that is not there yet (a null on the way) does not hold yet. */
    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Saves the notebook locally and returns it, so a test can also pass it as the noteBook
     * argument; an empty pcid puts it at the root.
     */
    private NoteBook book(String cid, String pcid, String name) {
        NoteBook book = new NoteBook();
        book.setCid(cid);
        book.setPcid(pcid);
        book.setName(name);
        NoteBookManager.get(app).saveNoteBook(book);
        return book;
    }

    /**
     * Saves the note locally at version 1 with the given edit status; the tests use statuses 0 to
     * 3 to set up the sync cases.
     */
    private Note note(String cid, String notebookCid, String title, int editStatus) {
        Note note = new Note();
        note.setCid(cid);
        note.setNotebookCid(notebookCid);
        note.setTitle(title);
        note.setVersion(1);
        note.setEditStatus(editStatus);
        NoteSyncHelper.get(app).saveNote(note);
        return note;
    }

    /** Sends notes to the server as the sync does, and deletes the given cids there. */
    private void onServer(List<Note> notes, String deleted) throws Exception {
        // The form mirrors a sync: the changed notes as a JSON list plus the deleted cids as a
        // string, which may be empty.
        Map<String, String> form = new HashMap<>();
        form.put("puid", "p1");
        form.put("changed", new Gson().toJson(notes));
        form.put("deleted", deleted);
        NoteSyncManager.request(ContactsApi.getNoteSyncUrl("syncNotes"), form);
    }

    private FragmentContainerActivity open(Bundle args) {
        // setup() takes the activity through create, start and resume, so the fragment is attached
        // when this returns.
        Intent intent = ActivityJumper.intentFor(app, NoteListResultFragment.class, args);
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    private static NoteListResultFragment fragment(FragmentContainerActivity activity) {
        return (NoteListResultFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Converts a cid into a ListView position, the index in displayItems plus the header count,
     * because performItemClick counts header views. Returns -1 if the cid is not shown.
     */
    private static int row(NoteListResultFragment fragment, String cid) {
        for (int i = 0; i < fragment.displayItems.size(); i++) {
            Parcelable item = fragment.displayItems.get(i);
            // Rows hold either notebooks or notes, and each kind is read through its own getter.
            String itemCid = item instanceof NoteBook ? ((NoteBook) item).getCid() : ((Note) item).getCid();
            if (cid.equals(itemCid)) {
                return i + fragment.listView.getHeaderViewsCount();
            }
        }
        return -1;
    }

    private static void clickDialogButton(int id) {
        // Acts on the most recently shown dialog, so it must run right after the action that opens
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void rootShowsDraftBoxNotebooksRecycleBinAndNotesWithServerCounts() throws Exception {
        // Two root notebooks, a root note and a note inside notebook a are seeded, so only n1 is a
        // note at the root.
        book("a", "", "Work");
        book("b", "", "Home");
        Note rootNote = note("n1", "", "Root note", 0);
        Note inBook = note("n2", "a", "Meeting", 0);
        Note gone = new Note();
        gone.setCid("n3");
        // n3 is sent and then deleted on the server, which gives the recycle bin a count of 1.
        onServer(Arrays.asList(rootNote, inBook, gone), "");
        onServer(new ArrayList<>(), "n3");
        // A praise from another user gives n1 a praise count of 1 on the server.
        NoteSyncManager.request(ContactsApi.NOTE_HOST + "apis/note/praise?cid=n1&puid=p2", null);

        NoteListResultFragment fragment = fragment(open(new Bundle()));
        // The five rows are the draft box, Work, Home, the recycle bin and n1. The wait lasts
        // until n1 arrives as a NoteInfo that carries the server's praise count.
        waitFor(() -> fragment.displayItems.size() == 5
                && fragment.displayItems.get(4) instanceof NoteInfo
                && ((NoteInfo) fragment.displayItems.get(4)).getPraise_count() == 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((NoteBook) fragment.displayItems.get(i)).getName());
        }
        // The draft box comes first, then the notebooks in the order they were saved, then the
        // recycle bin.
        assertEquals(Arrays.asList("草稿箱", "Work", "Home", "回收站"), names);
        // The recycle bin row shows the server count, here the single deleted n3.
        assertEquals(1, ((NoteBook) fragment.displayItems.get(3)).getNumCount());
        assertEquals("我的笔记", fragment.titleView.getText().toString());
        // Tapping a notebook opens its own list page with it as the argument.
        fragment.listView.performItemClick(null, row(fragment, "a"), 0);
        // The started intent names this fragment class and carries the tapped notebook under
        // "noteBook".
        Intent next = shadowOf(fragment.activity).getNextStartedActivity();
        assertEquals(NoteListResultFragment.class.getName(), next.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        assertEquals("a", ((NoteBook) next.getParcelableExtra("noteBook")).getCid());
    }

    @Test
    public void pickerHandsBackPicksUnderListSelectedWithinItsLimit() throws Exception {
        note("n1", "", "First", 0);
        note("n4", "", "Second", 0);
        Bundle args = new Bundle();
        // choiceModel turns on picker mode, and limitCount 1 allows one pick.
        args.putBoolean("choiceModel", true);
        args.putInt("limitCount", 1);
        args.putInt(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_NOTE);
        FragmentContainerActivity activity = open(args);
        NoteListResultFragment fragment = fragment(activity);
        waitFor(() -> fragment.displayItems.size() == 2);
        fragment.listView.performItemClick(null, row(fragment, "n1"), 0);
        // The second pick goes over the limit and is refused with a toast, so the confirm button
        // still counts one.
        fragment.listView.performItemClick(null, row(fragment, "n4"), 0);
        assertEquals("最多只能加1个，不能再加了哦！", ShadowToast.getTextOfLatestToast());
        assertEquals("确定(1)", fragment.rightAction.getText().toString());

        fragment.rightAction.performClick();
        // Confirming stores the picks in EventCache under "listSelected", sets RESULT_OK and
        // finishes.
        List<?> picked = (List<?>) EventCache.getInstance().get("listSelected");
        assertEquals("n1", ((Note) picked.get(0)).getCid());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickerBackFromNotebookHandsItsPicksToTheParent() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("choiceModel", true);
        // The picker is opened inside notebook a, holding n2.
        args.putParcelable("noteBook", book("a", "", "Work"));
        Note picked = note("n2", "a", "Meeting", 0);
        FragmentContainerActivity activity = open(args);
        NoteListResultFragment fragment = fragment(activity);
        waitFor(() -> fragment.displayItems.size() == 1);
        fragment.listView.performItemClick(null, row(fragment, "n2"), 0);
        // Going back from a notebook page still stores the picks and returns result code 12, not
        // RESULT_OK.
        activity.onBackPressed();
        assertEquals(12, shadowOf(activity).getResultCode());
        assertEquals(picked.getCid(), ((Note) ((List<?>) EventCache.getInstance().get("listSelected")).get(0)).getCid());
    }

    @Test
    public void searchFindsNotesInEveryNotebookAndMatchingNotebooks() throws Exception {
        book("a", "", "Meetings");
        note("n1", "", "Shopping", 0);
        note("n2", "a", "Meeting minutes", 0);
        NoteSearchActivity activity = Robolectric.buildActivity(NoteSearchActivity.class).setup().get();
        // "Meeting" matches the notebook named Meetings and the note inside it, but not Shopping,
        // even though that note sits at the root.
        activity.searchView.setText("Meeting");
        NoteListResultFragment fragment = activity.fragment;
        waitFor(() -> fragment.displayItems.size() == 2);
        // Notebooks are listed before notes, and search hides the toolbar.
        assertEquals("a", ((NoteBook) fragment.displayItems.get(0)).getCid());
        assertEquals("n2", ((Note) fragment.displayItems.get(1)).getCid());
        assertEquals(View.GONE, fragment.toolbar.getVisibility());
    }

    @Test
    public void newNoteOpensTheEditorAndNewNotebookIsListedOnReturn() throws Exception {
        FragmentContainerActivity activity = open(new Bundle());
        NoteListResultFragment fragment = fragment(activity);
        waitFor(() -> fragment.displayItems.size() == 1);
        // The first action opens the note editor, asking it to save as a draft.
        fragment.rightAction.performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("isSaveDraft", false));

        // The second action opens a popup menu; its entry is found by its text.
        fragment.rightAction2.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        clickMenuEntry(menu.getContentView(), "新建文件夹");
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteBookEditActivity.class.getName(), create.getComponent().getClassName());
        // The editor is built from the started intent, given a name and saved, and must report
        // RESULT_OK.
        NoteBookEditActivity edit = Robolectric.buildActivity(NoteBookEditActivity.class, create).setup().get();
        edit.nameView.setText("Travel");
        clickMenuEntry(edit.getWindow().getDecorView(), "保存");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is handed back to the list by hand; it makes the list reload, and the new
        // notebook comes second.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
        waitFor(() -> fragment.displayItems.size() == 2);
        assertEquals("Travel", ((NoteBook) fragment.displayItems.get(1)).getName());
    }

    /**
     * Searches the view tree depth first for a TextView whose text matches, clicks the first match
     * and returns whether the click was handled. It returns false when no such view is found.
     */
    private static boolean clickMenuEntry(View view, String text) {
        // contentEquals compares the CharSequence itself, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickMenuEntry(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void batchDeleteOfSearchResultsDeletesLocallyAndSyncsToTheRecycleBin() throws Exception {
        Note one = note("n1", "", "note one", 0);
        Note two = note("n2", "", "note two", 0);
        // Both notes exist on the server before the search, so deleting them must reach the
        // server.
        onServer(Arrays.asList(one, two), "");
        NoteSearchActivity activity = Robolectric.buildActivity(NoteSearchActivity.class).setup().get();
        activity.searchView.setText("note");
        NoteListResultFragment fragment = activity.fragment;
        waitFor(() -> fragment.displayItems.size() == 2);
        // Checking rows enters edit mode, which shows the action bar.
        fragment.onNoteInfoCheck((NoteInfo) fragment.displayItems.get(0));
        fragment.onNoteInfoCheck((NoteInfo) fragment.displayItems.get(1));
        assertEquals(View.VISIBLE, fragment.editContainer.getVisibility());
        fragment.deleteButton.performClick();
        // Confirming deletes locally at once and hides the edit bar; the server's recycle bin
        // reaches 2 only later, so that part is polled.
        clickDialogButton(R.id.btn_ok);
        assertNull(NoteSyncHelper.get(app).getNote("n1"));
        assertEquals(View.GONE, fragment.editContainer.getVisibility());
        waitFor(() -> recycleBinCount() == 2);
    }

    private int recycleBinCount() {
        // Asks the server for the recycle bin count and returns -1 on any failure, so waitFor
        // keeps polling.
        try {
            String answer = NoteSyncManager.request(ContactsApi.getRecycleBinCountUrl("p1"), null);
            return new org.json.JSONObject(answer).getJSONObject("data").getInt("count");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void noteRowPopupCopiesAndPinsAndPraiseReachesTheServer() throws Exception {
        Note note = note("n1", "", "Pin me", 0);
        onServer(Arrays.asList(note), "");
        NoteListResultFragment fragment = fragment(open(new Bundle()));
        // shareLoaded must be set as well as the rows, since the popup works on the loaded share
        // info.
        waitFor(() -> fragment.displayItems.size() == 2 && fragment.shareLoaded);
        int position = row(fragment, "n1");
        // A real row view is built for the long-click, so the popup has an anchor.
        View rowView = fragment.listView.getAdapter().getView(position, null, fragment.listView);
        fragment.listView.getOnItemLongClickListener().onItemLongClick(fragment.listView, rowView, position, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // btn0_0 copies the note to the clipboard as JSON; the test expects the title field in it.
        popup.getContentView().findViewById(R.id.btn0_0).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("\"title\":\"Pin me\""));

        // The note's own long-click popup has btn0, which pins it; the local note's top becomes 1
        // once the server answers.
        fragment.onNoteLongClick((Note) fragment.displayItems.get(1), rowView);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn0).performClick();
        waitFor(() -> NoteSyncHelper.get(app).getNote("n1").getTop() == 1);

        NoteInfo info = (NoteInfo) fragment.displayItems.get(1);
        // The praise is counted at once, before the request; the wait then lets the request finish
        // before the server list is checked.
        fragment.onPraiseClick(info);
        assertEquals(1, info.getPraise_count());
        waitFor(() -> !info.isPraiseing());
        String list = NoteSyncManager.request(ContactsApi.getShareNoteListUrl(app, "p1", "0", "", 0, null, 40, 1, 1, 1), null);
        assertTrue(list.contains("\"isPraise\":1"));

        // a cancel that fails puts the praise back
        server.stop();
        fragment.onPraiseClick(info);
        assertEquals(0, info.getPraise_count());
        waitFor(() -> !info.isPraiseing());
        assertEquals(1, info.getPraise_count());
        assertEquals(1, info.getIsPraise());
        // Restarted so tearDown has a running server to stop.
        server = StubServer.start();
    }

    @Test
    public void draftBoxClearAllClearsTheServerThenTheLocalDrafts() throws Exception {
        Note draft = new Note();
        draft.setCid("d1");
        draft.setTitle("Half done");
        // The draft is saved locally and sent to the server through syncDrafts, so clearing has to
        // reach both.
        NoteManager.get(app).saveDraft(draft);
        Map<String, String> form = new HashMap<>();
        form.put("puid", "p1");
        form.put("drafts", new Gson().toJson(Arrays.asList(draft)));
        NoteSyncManager.request(ContactsApi.getNoteSyncUrl("syncDrafts"), form);
        NoteBook box = new NoteBook();
        // A notebook with cid "-2" opens the draft box page, which offers clear-all on its second
        // action.
        box.setCid("-2");
        Bundle args = new Bundle();
        args.putParcelable("noteBook", box);
        NoteListResultFragment fragment = fragment(open(args));
        waitFor(() -> fragment.displayItems.size() == 1);
        assertEquals("清空", fragment.rightAction2.getText().toString());

        fragment.rightAction2.performClick();
        clickDialogButton(R.id.btn_ok);
        // Both the rows and the local drafts must become empty. A syncDrafts with an empty list
        // then answers with empty data, which shows the server side was cleared too.
        waitFor(() -> fragment.displayItems.isEmpty() && NoteManager.get(app).getAllDrafts().isEmpty());
        form.put("drafts", "[]");
        assertTrue(NoteSyncManager.request(ContactsApi.getNoteSyncUrl("syncDrafts"), form).contains("\"data\":[]"));
    }

    @Test
    public void draftBoxClearAllFailureKeepsTheDrafts() throws Exception {
        Note draft = new Note();
        draft.setCid("d1");
        NoteManager.get(app).saveDraft(draft);
        NoteBook box = new NoteBook();
        box.setCid("-2");
        Bundle args = new Bundle();
        args.putParcelable("noteBook", box);
        NoteListResultFragment fragment = fragment(open(args));
        waitFor(() -> fragment.displayItems.size() == 1);
        // With the server down, clear-all must fail with a toast, hide the loading view and keep
        // both the row and the local draft.
        server.stop();
        fragment.rightAction2.performClick();
        clickDialogButton(R.id.btn_ok);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
        assertEquals(1, fragment.displayItems.size());
        assertEquals(1, NoteManager.get(app).getAllDrafts().size());
        server = StubServer.start();
    }

    @Test
    public void manyUnsyncedNotesShowTheHeaderAndItsTapSyncs() throws Exception {
        // Twenty-one notes with edit status 2 bring up the header that offers to sync them.
        for (int i = 0; i < 21; i++) {
            note("n" + i, "", "Note " + i, 2);
        }
        NoteListResultFragment fragment = fragment(open(new Bundle()));
        waitFor(() -> fragment.updateHeader.getVisibility() == View.VISIBLE);
        assertEquals("您有21条笔记未同步，点击同步", fragment.updateNotice.getText().toString());
        // A tap syncs the notes; afterwards a sample note, n3, is back at status 0.
        fragment.updateHeader.performClick();
        waitFor(() -> "同步完毕".contentEquals(fragment.updateNotice.getText()));
        assertEquals(0, NoteSyncHelper.get(app).getNote("n3").getEditStatus());
    }

    @Test
    public void unfinishedDraftIsOfferedForEditing() throws Exception {
        Note draft = new Note();
        draft.setCid("d9");
        // isNormalSave 1 marks the draft as unfinished, so opening the list shows a dialog
        // offering to edit it.
        draft.setIsNormalSave(1);
        NoteManager.get(app).saveDraft(draft);
        FragmentContainerActivity activity = open(new Bundle());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirming opens the editor with the draft's cid as noteId, and the unfinished list then
        // empties.
        clickDialogButton(R.id.btn_ok);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals("d9", editor.getStringExtra("noteId"));
        waitFor(() -> NoteManager.get(app).getUnfinishedDrafts().isEmpty());
    }

    @Test
    public void batchForwardSubjectAndMoveWorkOnTheSelection() throws Exception {
        book("a", "", "Work");
        Note one = note("n1", "", "note one", 0);
        onServer(Arrays.asList(one), "");
        NoteSearchActivity activity = Robolectric.buildActivity(NoteSearchActivity.class).setup().get();
        activity.searchView.setText("note");
        NoteListResultFragment fragment = activity.fragment;
        waitFor(() -> fragment.displayItems.size() == 1);
        fragment.onNoteInfoCheck((NoteInfo) fragment.displayItems.get(0));

        // Sharing starts a chooser; the wrapped send intent carries the selected note as JSON
        // text.
        fragment.shareButton.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\"cid\":\"n1\""));
        // The subject action adds the selection and confirms with a toast that arrives after a
        // server answer.
        fragment.subjectButton.performClick();
        waitFor(() -> "已添加到专题".equals(ShadowToast.getTextOfLatestToast()));

        fragment.moveButton.performClick();
        Intent move = shadowOf(activity).getNextStartedActivity();
        MoveFolderActivity target = Robolectric.buildActivity(MoveFolderActivity.class, move).setup().get();
        // The folder list is the first child of the content view.
        android.widget.ListView folders = (android.widget.ListView) ((android.view.ViewGroup) target.findViewById(android.R.id.content)).getChildAt(0);
        // Picking the second target, the Work notebook, moves n1 into notebook a and returns
        // RESULT_OK.
        folders.performItemClick(null, target.targets.indexOf(target.targets.get(1)), 0);
        assertEquals("Work", target.targets.get(1).getName());
        assertEquals("a", NoteSyncHelper.get(app).getNote("n1").getNotebookCid());
        assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
    }

    @Test
    public void aSyncKeepsWhatChangedHereWhileItRan() throws Exception {
        Note one = note("n1", "", "Before", 1);
        Note two = note("n2", "", "Gone", 0);
        onServer(Arrays.asList(one, two), "");
        // The route handler edits n1 and deletes n2 locally while the sync request is still
        // running, then answers with the old versions of both.
        server.route("/apis/note/syncNotes", request -> {
            // while the request runs, n1 is edited and n2 deleted here
            note("n1", "", "Edited", 1);
            NoteSyncHelper.get(app).deleteNote(two);
            return "{\"result\":1,\"data\":" + new Gson().toJson(Arrays.asList(one, two)) + "}";
        });
        boolean[] done = {false};
        NoteSyncManager.get(app).syncNote("n1", result -> done[0] = true);
        waitFor(() -> done[0]);
        // The local edit made during the sync survives the server's older copy, and n2 stays
        // recorded as deleted.
        assertEquals("Edited", NoteSyncHelper.get(app).getNote("n1").getTitle());
        assertEquals(Arrays.asList("n2"), NoteDatabase.get(app).deleted("note"));
    }

    @Test
    public void aNoteBeingSyncedIsNotForwarded() throws Exception {
        note("n1", "", "Syncing", 0);
        NoteListResultFragment fragment = fragment(open(new Bundle()));
        waitFor(() -> fragment.displayItems.size() == 2);
        // After the list has loaded, n1 is set to status 3; forwarding reads the current status,
        // refuses with a toast and starts no activity.
        note("n1", "", "Syncing", 3);
        fragment.onForwardNoteInfo((NoteInfo) fragment.displayItems.get(1));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("笔记还未同步完成，暂时不能转发", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fragment.activity).getNextStartedActivity());
    }
}
