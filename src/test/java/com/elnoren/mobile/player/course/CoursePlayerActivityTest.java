/*
 * Runs the course video player under Robolectric against a local stub server. setUp points the app
 * at the server, signs in an account, reports Wi-Fi, turns the classroom cast off and gives each
 * stream URL a 20 s media entry. Each test then hands the activity a player entry through the
 * event cache and opens it. Reports, quiz answers, content reports and active clients land in the
 * route maps, which the tests read back. waitFor mixes main-looper idling with real sleeps so
 * server replies can arrive, while play only moves the looper clock forward.
 */
package com.elnoren.mobile.player.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.view.VideoTestView;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivityTest;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.cache.EventCache;
import base.app.media.config.MediaConfig;
import server.CoursePlayerRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CoursePlayerActivityTest {
    private static final String LINE_1 = "http://v.example/obj1-1.mp4";
    private static final String LINE_1_HD = "http://v.example/obj1-1-hd.mp4";
    private static final String LINE_2 = "http://v.example/obj1-2.mp4";
    private StubServer server;
    /**
     * Set by open(). tearDown closes it only when it is not null, so a test that closes the
     * activity itself sets it to null.
     */
    private ActivityController<CoursePlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Starts a fresh stub server for each test; the app reads its URL from the system property
        // set next.
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        Account account = new Account();
        account.setUid("u1");
        account.setPuid("p1");
        AccountManager.getInstance().setAccount(account);
        // Wi-Fi by default, so opening the player streams at once. Tests that switch to a mobile
        // network first get the consent dialog instead.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // The final argument 0 means there is no cast session. The cast test passes 1 and puts 0
        // back, because the manager is one shared instance.
        ClassCastScreenManager.getInstance().notifyCastState(RuntimeEnvironment.getApplication(), "g1", 0, "p1", 0, 0, 0);
        for (String url : new String[]{LINE_1, LINE_1_HD, LINE_2}) {
            // MediaInfo(20000, 0) gives each URL a duration of 20 000 ms and no preparation delay,
            // so playback can start as soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        // Server data for obj1: 20 s long, a progress tick every 5 s, and one quiz at second 8
        // whose right answer is the second option. The quiz test expects a wrong answer to rewind
        // playback below 1000 ms.
        CoursePlayerRoutes.VIDEOS.put("obj1", json("{duration:20000, reportTimeInterval:5, config:{watermark:'u1'},"
                + "quiz:[{resourceId:'q1', startTime:8, description:'1+1=?', options:['1','2'], answer:'B',"
                + " errorBack:1, errorBackTime:1}]}"));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Replaces the shadowed active network with a connected one of the given type. For example,
     * TYPE_MOBILE makes the player ask before it streams.
     */
    private static void onNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Gson's lenient parser accepts the unquoted keys and single-quoted strings used in these
     * literals.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * Builds obj1's player entry. extra is placed right after fastforward:false, so it must start
     * with a comma, as in video(", captureConfig:'...'"). The entries form two named lines, and
     * the first line has two clarities.
     */
    private static String video(String extra) {
        return "{objectid:'obj1', clazzId:'c1', fastforward:false" + extra + ", videoLines:["
                + "{name:'线路1', px:'标清', resolution:1, lineUrl:'" + LINE_1 + "'},"
                + "{name:'线路1', px:'高清', resolution:3, lineUrl:'" + LINE_1_HD + "'},"
                + "{name:'线路2', px:'标清', resolution:1, lineUrl:'" + LINE_2 + "'}]}";
    }

    /**
     * Stores the entry under the key the activity takes it from, then builds the activity with
     * webPageId page1 and runs it up to resumed. The face-collection tests expect page1 back as
     * the collecting page id.
     */
    private CoursePlayerActivity open(String videoJson, String comeFrom) {
        EventCache.getInstance().put("CoursePlayer", new CoursePlayerData(videoJson, "第一讲", comeFrom));
        controller = Robolectric.buildActivity(CoursePlayerActivity.class,
                new Intent().putExtra("webPageId", "page1")).setup();
        return controller.get();
    }

    private static CourseVideoPlayer player(CoursePlayerActivity activity) {
        return activity.findViewById(R.id.cvPlayer);
    }

    /**
     * Tries at most 300 rounds. Each round runs the due main-looper tasks and then sleeps 10 ms of
     * real time so server replies from other threads can land, about 3 s in all. If the condition
     * is still false, the final assert fails the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that span, so timers
     * and the shadow player's position move on by that much. No real time passes, so server
     * replies still need waitFor.
     */
    private static void play(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The types of the progress reports that the server received, in order. */
    private static List<Integer> reportTypes() {
        List<Integer> types = new ArrayList<>();
        // getOrDefault yields an empty list until the server has taken a report for obj1.
        for (JsonElement report : CoursePlayerRoutes.REPORTS.getOrDefault("obj1", new JsonArray())) {
            types.add(report.getAsJsonObject().get("type").getAsInt());
        }
        return types;
    }

    /**
     * Needs at least one report for obj1; with none, get returns null and the next call throws.
     */
    private static JsonObject lastReport() {
        JsonArray reports = CoursePlayerRoutes.REPORTS.get("obj1");
        return reports.get(reports.size() - 1).getAsJsonObject();
    }

    private static int reportCount() {
        return reportTypes().size();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Callers first check that a dialog exists, because this throws when there is none.
     */
    private static String dialogMessage() {
        return ((TextView) latestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    // Job 1: play a streamed course video with START, PLAYING, PAUSE, DRAG and COMPLETE reports.
    @Test
    public void playsTheVideoAndReportsProgress() throws Exception {
        // An empty quiz list replaces the one from setUp, so nothing pauses the run to the end.
        CoursePlayerRoutes.VIDEOS.get("obj1").add("quiz", new JsonArray());
        CoursePlayerActivity activity = open(video(""), "student");
        CourseVideoPlayer player = player(activity);
        waitFor(player::isPlaying);
        assertEquals(LINE_1, player.url);
        assertEquals("标清", player.getTvClarity().getText().toString());
        // The report types follow the order the test drives them: 0 at start, 1 on a tick, 2 on
        // pause, 3 on a drag and 4 on completion.
        waitFor(() -> reportCount() >= 1);
        assertEquals(0, (int) reportTypes().get(0));
        // 5100 ms passes the 5 s reportTimeInterval, so one tick is due.
        play(5100);
        waitFor(() -> reportTypes().contains(1));
        player.startButton.performClick();
        assertTrue(player.isPaused());
        waitFor(() -> reportTypes().contains(2));
        player.startButton.performClick();
        assertTrue(player.isPlaying());
        player.progressBar.setProgress(3000);
        player.onProgressDragged();
        waitFor(() -> reportTypes().contains(3));
        assertEquals("3000", lastReport().get("playingTime").getAsString());
        // 21 s runs past the 20 s duration, so the completion report carries the full 20000, and
        // the server records that as u1's played time for obj1.
        play(21000);
        waitFor(() -> reportTypes().contains(4));
        assertEquals("20000", lastReport().get("playingTime").getAsString());
        assertEquals(Integer.valueOf(20000), CoursePlayerRoutes.PLAYED.get("u1/obj1"));
        // Played again once the network turned mobile, it asks before streaming.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        player.startButton.performClick();
        play(10);
        assertEquals("当前为移动网络，继续播放将消耗流量", dialogMessage());
        assertFalse(player.isPlaying());
    }

    @Test
    public void overAMobileNetworkTheVideoStreamsOnlyOnceTheUserAgrees() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        CoursePlayerActivity activity = open(video(""), "student");
        // The consent dialog shows instead of playback. Only after ok does playback start and the
        // start report follow.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertFalse(player(activity).isPlaying());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(player(activity)::isPlaying);
        waitFor(() -> reportTypes().contains(0));
    }

    @Test
    public void agreeingToStreamOverAMobileNetworkKeepsTheFaceCollectionStart() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        // captureConfig travels as a JSON string inside the entry.
        open(video(", captureConfig:'{\"count\":2}'"), "student");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        play(1000);
        assertEquals("page1", FaceCollectManager.getInstance().collectingPageId);
    }

    @Test
    public void refusingToStreamOverAMobileNetworkClosesThePlayer() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        CoursePlayerActivity activity = open(video(""), "student");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        latestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDownloadedVideoPlaysFromItsFileWithoutTheClarityButton() throws Exception {
        // A file named after the object id in the download directory makes the player use the
        // local copy. createNewFile returns false if an earlier run left the file behind, hence
        // the exists check.
        File file = new File(MediaConfig.DOWNLOAD_DIR, "obj1.mp4");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() || file.exists());
        String url = "file://" + file.getAbsolutePath();
        // The file URL needs its own media entry, because the shadow player only prepares sources
        // it knows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(20000, 0));
        try {
            CourseVideoPlayer player = player(open(video(""), "student"));
            waitFor(player::isPlaying);
            assertEquals(url, player.url);
            assertEquals(View.GONE, player.getTvClarity().getVisibility());
        } finally {
            // Deleted in finally so a failed assert does not leave the file for later tests.
            file.delete();
        }
    }

    @Test
    public void playbackResumesWhereItWasLeftAndDragsStopAtTheWatchedPart() throws Exception {
        CoursePlayerActivity activity = open(video(""), "teacher");
        CourseVideoPlayer player = player(activity);
        waitFor(player::isPlaying);
        // About 4.1 s watched. The pause, resume and destroy cycle must keep that position for the
        // next opening.
        play(4100);
        controller.pause();
        controller.resume();
        controller.pause().stop().destroy();
        controller = null;
        // The saved position is where the next opening starts; a drag cannot pass the part watched.
        player = player(open(video(""), "teacher"));
        waitFor(player::isPlaying);
        assertTrue(player.getCurrentPositionWhenPlaying() >= 4000);
        // 15000 is far past the roughly 4100 ms watched, so the position checked next stays under
        // 5000.
        player.progressBar.setProgress(15000);
        player.onProgressDragged();
        assertTrue(player.getCurrentPositionWhenPlaying() < 5000);
        // A teacher's playing is not ticked to the server.
        play(6000);
        assertFalse(reportTypes().contains(1));
    }

    @Test
    public void aRefusedReportOffersARetryThatSendsItAgain() throws Exception {
        // Keeps obj1's data so it can be restored. Removing it makes the server refuse the pause
        // report that the click below sends.
        JsonObject known = CoursePlayerRoutes.VIDEOS.get("obj1");
        CourseVideoPlayer player = player(open(video(""), "student"));
        waitFor(player::isPlaying);
        CoursePlayerRoutes.VIDEOS.remove("obj1");
        player.startButton.performClick();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && dialogMessage().equals(RuntimeEnvironment.getApplication().getString(R.string.please_check_network)));
        CoursePlayerRoutes.VIDEOS.put("obj1", known);
        // Counted after restoring the data, so exactly one report must come from the retry. It
        // sits at index before and is again a pause report (type 2).
        int before = reportCount();
        latestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> reportCount() == before + 1);
        assertEquals(2, (int) reportTypes().get(before));
    }

    @Test
    public void aQuizThatCannotLoadLeavesTheVideoUnplayed() throws Exception {
        // With no video data on the server the quiz cannot load. The dialog replaces playback, and
        // its ok button closes the page.
        CoursePlayerRoutes.VIDEOS.clear();
        CoursePlayerActivity activity = open(video(""), "student");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(activity.getString(R.string.load_test_fail_tip), dialogMessage());
        assertFalse(player(activity).isPlaying());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAPlayerEntryThePageCloses() {
        // Built without open(), so this test stores no player entry and passes no webPageId.
        controller = Robolectric.buildActivity(CoursePlayerActivity.class).setup();
        assertTrue(controller.get().isFinishing());
    }

    // Job 2: the in-video quiz pauses the video, takes the answer and rewinds on errorBack.
    @Test
    public void theQuizPausesTakesTheAnswerAndRewinds() throws Exception {
        CoursePlayerActivity activity = open(video(""), "student");
        CourseVideoPlayer player = player(activity);
        waitFor(player::isPlaying);
        // 9.1 s passes the quiz startTime of 8 s, so the quiz view sits on the upper layer and the
        // video is paused.
        play(9100);
        assertTrue(player.isPaused());
        VideoTestView quiz = (VideoTestView) player.getUpperView().getChildAt(0);
        ViewGroup options = (ViewGroup) quiz.getChildAt(1);
        ((CheckBox) options.getChildAt(0)).setChecked(true);
        quiz.submitButton.performClick();
        waitFor(() -> CoursePlayerRoutes.ANSWERS.containsKey("obj1"));
        JsonObject answer = CoursePlayerRoutes.ANSWERS.get("obj1").get(0).getAsJsonObject();
        assertEquals("A", answer.get("answer").getAsString());
        assertFalse(answer.get("isRight").getAsBoolean());
        assertEquals(activity.getString(R.string.answer_error_tip), dialogMessage());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        // After ok on the error tip, playback resumes below 1000 ms and the quiz view is removed.
        play(10);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPositionWhenPlaying() < 1000);
        assertEquals(0, player.getUpperView().getChildCount());
        // The same question does not come again.
        play(9000);
        assertTrue(player.isPlaying());
    }

    @Test
    public void linesAndClaritiesSwitchAndAFailedLineRetriesTheNextOne() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource(LINE_1), new java.io.IOException("unreachable"));
        CoursePlayerActivity activity = open(video(""), "student");
        CourseVideoPlayer player = player(activity);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals(activity.getString(R.string.please_check_network_or_change_line), dialogMessage());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(player::isPlaying);
        assertEquals(LINE_2, player.url);
        LineAndClarityView chooser = clarityView(player);
        assertEquals(1, chooser.getSelectLinePosition());
        // Back on line 1, clarity 高清: the source switches at the current position.
        play(3000);
        chooser.setSelectLinePosition(0);
        ((ViewGroup) chooser.getChildAt(1)).getChildAt(1).performClick();
        waitFor(player::isPlaying);
        assertEquals(LINE_1_HD, player.url);
        assertEquals("高清", player.getTvClarity().getText().toString());
        assertTrue(player.getCurrentPositionWhenPlaying() >= 3000);
    }

    @Test
    public void anAudioLinePlaysUnderItsCoverAndATapGoesBackToTheFirstLine() throws Exception {
        // The entry with sourcetype 1 is the audio line this test switches to; its URL also needs
        // a media entry.
        String audio = "http://v.example/obj1-a.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(20000, 0));
        CourseVideoPlayer player = player(open("{objectid:'obj1', clazzId:'c1', videoLines:["
                + "{name:'线路1', px:'标清', resolution:1, lineUrl:'" + LINE_1 + "'},"
                + "{name:'音频', px:'音频', resolution:1, sourcetype:1, lineUrl:'" + audio + "'}]}", "student"));
        waitFor(player::isPlaying);
        ((ViewGroup) clarityView(player).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> player.isPlaying() && audio.equals(player.url));
        assertEquals(View.VISIBLE, player.getSelfLayout().getVisibility());
        player.getSelfLayout().getChildAt(0).performClick();
        waitFor(() -> player.isPlaying() && LINE_1.equals(player.url));
        assertEquals(0, player.getSelfLayout().getChildCount());
    }

    /**
     * Tapping the clarity label puts the chooser into the right container. The tests use its child
     * 0 as the line row and child 1 as the clarity row.
     */
    private static LineAndClarityView clarityView(CourseVideoPlayer player) {
        player.getTvClarity().performClick();
        return (LineAndClarityView) player.rightContainer.getChildAt(0);
    }

    /** Opens the page that the player started and has it post its answer to the app. */
    private static void pageAnswers(Intent started, String message) throws Exception {
        assertEquals(WebAppViewerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WebAppViewerActivity> page = Robolectric.buildActivity(WebAppViewerActivity.class, started);
        // The page posts under CLIENT_WEB_EXTRAINFO, and the player acts on the message's typeflag
        // and continue fields.
        WebAppViewerActivityTest.postFromPage(page.setup().get().findViewById(R.id.web_view), "CLIENT_WEB_EXTRAINFO",
                message);
        page.pause().stop().destroy();
    }

    @Test
    public void theFaceRecognitionPageHoldsPlaybackUntilItSaysContinue() throws Exception {
        CoursePlayerActivity activity = open(video(", faceRecConfig:'{\"enable\":1,\"faceCollectUrl\":"
                + "\"http://face.example/collect\",\"internalTime\":60}'"), "student");
        // With face recognition on, opening starts the collect page and playback waits for the
        // page's answer.
        Intent started = shadowOf(activity).getNextStartedActivity();
        play(1000);
        assertFalse(player(activity).isPlaying());
        pageAnswers(started, "{\"typeflag\":\"CXWEB_DATA_CONTINUE_STUDY_VIDEO\",\"continue\":1}");
        waitFor(player(activity)::isPlaying);
        // The page is asked for again every internalTime seconds; any other answer closes the player.
        play(60000);
        pageAnswers(shadowOf(activity).getNextStartedActivity(),
                "{\"typeflag\":\"CXWEB_DATA_CONTINUE_STUDY_VIDEO\",\"continue\":0}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCaptureConfigStartsTheFaceCollectionAndPlays() throws Exception {
        CoursePlayerActivity activity = open(video(", captureConfig:'{\"count\":2}'"), "student");
        // One second lets the collection start before the collecting page id is read.
        play(1000);
        assertEquals("page1", FaceCollectManager.getInstance().collectingPageId);
        waitFor(player(activity)::isPlaying);
    }

    // Job 3: screenshot to the gallery, a note at the video time, report, cast and the single-client guard.
    /** The gallery as a device whose media store takes file paths: it keeps what is inserted. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Every insert in call order. The screenshot test reads the saved file path from the first
         * one's _data column.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The row URI ends with the running count, so the first insert returns .../1.
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The other operations do nothing; query returns no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theScreenshotIsSavedToTheGallery() throws Exception {
        // Registered under the media store authority, so the app's gallery insert reaches this
        // provider.
        GalleryProvider gallery = Robolectric.buildContentProvider(GalleryProvider.class).create(MediaStore.AUTHORITY).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CoursePlayerActivity activity = open(video(""), "student");
        CourseVideoPlayer player = player(activity);
        waitFor(player::isPlaying);
        assertEquals(View.VISIBLE, player.getShotScreenButton().getVisibility());
        File dir = base.common.storage.DirectoryManager.getInstance().getDir("images");
        // The image directory may not exist before the first shot; in that case it counts as
        // empty.
        int before = dir.exists() ? dir.list().length : 0;
        player.getShotScreenButton().performClick();
        // Exactly one new file, and its path is the one inserted into the gallery.
        assertEquals(before + 1, dir.list().length);
        String saved = gallery.inserted.get(0).getAsString("_data");
        assertTrue(saved.startsWith(dir.getAbsolutePath()) && new File(saved).length() > 0);
        assertEquals(activity.getString(R.string.preview_image_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheStoragePermissionNoScreenshotIsSaved() throws Exception {
        // With the write permission denied, the shot only shows the permission-failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CoursePlayerActivity activity = open(video(""), "student");
        CourseVideoPlayer player = player(activity);
        waitFor(player::isPlaying);
        player.getShotScreenButton().performClick();
        assertEquals(activity.getString(R.string.public_permission_external_storage_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteIsTakenAtTheVideoTime() throws Exception {
        CoursePlayerActivity activity = open(video(""), "student");
        CourseVideoPlayer player = player(activity);
        waitFor(player::isPlaying);
        play(5100);
        player.getWriteNoteButton().performClick();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), note.getComponent().getClassName());
        // The time of the last progress tick: its phase follows when the server's answers came in.
        assertTrue(note.getStringExtra("title"), note.getStringExtra("title").matches("00:00:0[45]"));
        assertEquals("obj1", note.getStringExtra("sourceId"));
    }

    @Test
    public void theVideoIsReported() throws Exception {
        CoursePlayerActivity activity = open(video(""), "student");
        waitFor(player(activity)::isPlaying);
        // The right container is hidden first. The panel opened by the top bar's fifth child then
        // shows there, and tvReport is found inside it.
        player(activity).rightContainer.setVisibility(View.GONE);
        ((ViewGroup) player(activity).topContainer).getChildAt(4).performClick();
        player(activity).rightContainer.findViewById(R.id.tvReport).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupReportActivity.class.getName(), intent.getComponent().getClassName());
        GroupReportActivity report = Robolectric.buildActivity(GroupReportActivity.class, intent).setup().get();
        // Sending with no reason only shows a toast and posts nothing. Once a reason is set, the
        // report is posted and the screen closes.
        report.sendButton.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(0, CoursePlayerRoutes.CONTENT_REPORTS.size());
        report.reasonView.setText("广告");
        report.sendButton.performClick();
        waitFor(report::isFinishing);
        JsonObject sent = CoursePlayerRoutes.CONTENT_REPORTS.get(0).getAsJsonObject();
        // The posted report names the object, the type clouddisk, and a JSON body holding the
        // object id and the title passed to open().
        assertEquals("obj1", sent.get("sourceIdstr").getAsString());
        assertEquals("clouddisk", sent.get("type").getAsString());
        assertEquals("{\"objectId\":\"obj1\",\"name\":\"第一讲\"}", sent.get("sourceContent").getAsString());
    }

    @Test
    public void inACastSessionTheVideoGoesToTheClassroomScreen() {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // The final 1 starts a cast session. In it, opening the player finishes it at once and
        // sends the video to the classroom screen instead.
        manager.notifyCastState(RuntimeEnvironment.getApplication(), "g1", 0, "p1", 0, 0, 1);
        try {
            CoursePlayerActivity activity = open(video(""), "student");
            assertTrue(activity.isFinishing());
            play(1000);
            assertFalse(player(activity).isPlaying());
            List<String> commands = manager.getCommands();
            assertEquals("video 第一讲 " + LINE_1 + " " + LINE_1_HD + " " + "" + " " + LINE_2,
                    commands.get(commands.size() - 1));
        } finally {
            // Reset in finally, because the manager is shared by every test in the run.
            manager.notifyCastState(RuntimeEnvironment.getApplication(), "g1", 0, "p1", 0, 0, 0);
        }
    }

    @Test
    public void aStudentWatchingOnAnotherClientStopsThisOne() throws Exception {
        CoursePlayerActivity activity = open(video(""), "student");
        CourseVideoPlayer player = player(activity);
        waitFor(player::isPlaying);
        // Once playback starts, the server records u1's active client. Putting another client id
        // there makes a check within the next 10 s show the dialog.
        waitFor(() -> CoursePlayerRoutes.ACTIVE_CLIENTS.containsKey("u1"));
        CoursePlayerRoutes.ACTIVE_CLIENTS.put("u1", "another-phone");
        play(10000);
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && dialogMessage().equals("您的账号已在其他设备上学习"));
        assertTrue(player.isPaused());
        latestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHomeKeyStopsTheSingleClientCheck() throws Exception {
        CoursePlayerActivity activity = open(video(""), "student");
        waitFor(() -> CoursePlayerRoutes.ACTIVE_CLIENTS.containsKey("u1"));
        // A close-system-dialogs broadcast with reason homekey stops the active-client check.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        play(10);
        CoursePlayerRoutes.ACTIVE_CLIENTS.put("u1", "another-phone");
        play(10000);
        // A short real wait and one more idle let a request already sent get its reply before
        // asserting that no dialog appeared.
        Thread.sleep(200);
        play(10);
        assertNull(latestDialog());
    }

    @Test
    public void theCloseVideoBroadcastClosesThePlayer() {
        CoursePlayerActivity activity = open(video(""), "student");
        // Sent with the permission string BroadcastPermission gives for this activity; the player
        // must finish on it.
        activity.sendBroadcast(new Intent("com.elnoren.fanya.aphone.bcr.close.video"),
                base.app.core.permission.BroadcastPermission.getPermission(activity));
        play(10);
        assertTrue(activity.isFinishing());
    }
}
