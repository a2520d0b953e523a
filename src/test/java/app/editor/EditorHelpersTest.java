/*
 * Tests of the note editor's helpers against a StubServer whose address is passed through the
 * "app.server" system property. Each test gets a fresh server that is stopped afterwards. The
 * tests cover PPT activity counts, live status tracking, note image logs and their cleanup, and
 * how topic labels turn into JSON and pass through a Parcel.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.bean.ListTagInfo;
import com.elnoren.mobile.note.bean.TagsHeadInfo;
import com.elnoren.mobile.note.ui.NoteBookEditActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.fanzhou.to.TData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.common.AppDirs;
import app.core.library.network.ApiResult;
import app.note.list.NoteListResultFragmentTest;
import server.EditorRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EditorHelpersTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The property points the app's requests at the stub server; it is set after the server
        // starts so that url() is known.
        System.setProperty("app.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pptActiveCountsComeFromTheServer() throws Exception {
        // Only a1 is seeded; the expected result reports a2 as 0, so ids the server doesn't know
        // still appear in the answer.
        EditorRoutes.PPT_ACTIVE_NUM.put("a1", 3);
        NoteBookEditActivity activity = Robolectric.buildActivity(NoteBookEditActivity.class).setup().get();
        List<ApiResult<TData<String>>> results = new ArrayList<>();
        PptActiveNumLoader.observePptActiveNum(activity, "a1,a2", results::add);
        // The callback can be called more than once; only the last delivered result has to be
        // successful and carry the counts.
        NoteListResultFragmentTest.waitFor(() -> !results.isEmpty() && results.get(results.size() - 1).isSuccessful());
        assertEquals("{\"a1\":3,\"a2\":0}", results.get(results.size() - 1).data.getData());
    }

    private static Attachment liveClass(String cid, String liveId) {
        // The backslashes survive Java and then JSON unescaping, so for "L1" liveParams ends up as
        // the text {"liveId":"L1"}; a null id leaves liveParams empty.
        String params = liveId == null ? "" : "{\\\"liveId\\\":\\\"" + liveId + "\\\"}";
        return new Gson().fromJson("{\"cid\":\"" + cid + "\",\"att_chat_course\":{\"liveParams\":\"" + params + "\"}}", Attachment.class);
    }

    @Test
    public void liveStatusesAreDeliveredKeptAndReleased() throws Exception {
        // L1 reports status 1 with 25 viewers; the listener reports them under the attachment's
        // cid, giving "c1:1:25".
        EditorRoutes.LIVE_STATUS.put("L1", new int[]{1, 25});
        LiveStatusManager manager = new LiveStatusManager(RuntimeEnvironment.getApplication());
        List<String> changed = new ArrayList<>();
        manager.setListener((id, status) -> changed.add(id + ":" + status.getStatus() + ":" + status.getViewerCount()));
        // c2 has no live id, so it gets no callback and no kept status.
        manager.subscribeAll(java.util.Arrays.asList(liveClass("c1", "L1"), liveClass("c2", null)));
        NoteListResultFragmentTest.waitFor(() -> !changed.isEmpty());
        assertEquals(Collections.singletonList("c1:1:25"), changed);
        LiveStatus status = manager.getStatus("c1");
        assertEquals(1, status.getStatus());
        assertNull(manager.getStatus("c2"));
        // After release, kept statuses are gone as well, so getStatus returns null for c1 too.
        manager.release();
        assertNull(manager.getStatus("c1"));
    }

    @Test
    public void noteImageLogsAreWrittenAndOldOnesCleaned() throws Exception {
        Account account = new Account();
        account.setPuid("p7");
        // The account's puid is part of the log file's name, today's date plus
        // "_p7_noteImage.log".
        AccountManager.getInstance().setAccount(account);
        NoteLogUtils.writeNoteImageLog("image 1 uploaded");
        File dir = new File(AppDirs.rootDir + "/log/temp");
        File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_p7_noteImage.log");
        // Each written message ends with a newline.
        assertTrue(new String(Files.readAllBytes(today.toPath()), "UTF-8").contains("image 1 uploaded\n"));
        // The 2020 p7 log is removed, while today's log and the file not ending in ".log" are
        // kept.
        File old = new File(dir, "20200101_p7_note.log");
        assertTrue(old.createNewFile());
        File other = new File(dir, "20200101_other.txt");
        assertTrue(other.createNewFile());
        NoteLogUtils.cleanOldLogs();
        // Cleanup runs asynchronously, so the test waits for the old file to disappear.
        NoteListResultFragmentTest.waitFor(() -> !old.exists());
        assertTrue(today.exists());
        assertTrue(other.exists());
    }

    @Test
    public void topicLabelsBecomeTheLabelJsonAndSurviveAParcel() {
        TagsHeadInfo head = new TagsHeadInfo();
        head.setCreator(1);
        ListTagInfo tag = new ListTagInfo();
        tag.setName("Exam");
        tag.setUuid("t1");
        tag.setSelected(1);
        head.setList(new ArrayList<>(Collections.singletonList(tag)));
        // Gson writes the tag list under "dataLabelArr" and puts "creator" after it.
        assertEquals("{\"dataLabelArr\":[{\"name\":\"Exam\",\"uuid\":\"t1\",\"selected\":1}],\"creator\":1}", new Gson().toJson(head));
        Parcel parcel = Parcel.obtain();
        head.writeToParcel(parcel, 0);
        // Rewinds the parcel; without it createFromParcel would start reading after the written
        // data.
        parcel.setDataPosition(0);
        TagsHeadInfo copy = TagsHeadInfo.CREATOR.createFromParcel(parcel);
        assertEquals("t1", copy.getList().get(0).getUuid());
        assertFalse(copy.getList().isEmpty());
    }
}
