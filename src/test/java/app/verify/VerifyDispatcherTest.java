/*
 * Checks how VerifyDispatcher and VerifyResponseParser send a response body with an error to a
 * verification step, and how completion comes back through VerificationHelper. A body with version
 * 2 and verify_path opens WebAppViewerActivity on that url. Version 3 opens VerifyCodeActivity
 * with unlock_form_path as its path, and a body with only error_description shows it as a toast.
 * The chapter picker test runs the whole flow against the StubServer: a wrong code, then the right
 * one, after which the course loads. A body without error is parsed through and leaves no listener
 * behind.
 */
package app.verify;

import static app.home.active.MainPageFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.course.VerificationHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import server.CourseChatRoutes;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VerifyDispatcherTest {
    /**
     * Counts runs of the completion callback; JUnit makes a new test object per test, so each test
     * starts at 0.
     */
    private int completed;

    private Intent nextStarted() {
        // Idling the main looper first runs any posted work, so an activity start made
        // asynchronously is seen.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns and returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eachKindOfErrorBodyLeadsToItsVerification() throws Exception {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VerifyDispatcher dispatcher = new VerifyDispatcher(owner, owner, () -> completed++);

        assertTrue(dispatcher.dispatchResponse("{\"error\":\"e\",\"version\":2,\"verify_path\":\"https://v.example/p\"}"));
        Intent web = nextStarted();
        assertEquals(WebAppViewerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://v.example/p", ((WebViewerParams) web.getParcelableExtra("webViewerParams")).getUrl());

        assertTrue(dispatcher.dispatchResponse("{\"error\":\"e\",\"version\":3,\"verify_png_path\":\"/img\","
                + "\"unlock_form_path\":\"/unlock\",\"error_description\":\"d\"}"));
        Intent screen = nextStarted();
        assertEquals(VerifyCodeActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("/unlock", screen.getStringExtra("path"));

        assertTrue(dispatcher.dispatchResponse("{\"error\":\"e\",\"error_description\":\"only a toast\"}"));
        assertNull(nextStarted());
        assertEquals("only a toast", ShadowToast.getTextOfLatestToast());

        VerificationHelper.getInstance().onVerified();
        // One onVerified after the three dispatches runs the callback exactly once.
        assertEquals(1, completed);
    }

    @Test
    public void theChapterPickerWaitingForVerificationKeepsItsCourseAndLoadsItAfterwards() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
        Account account = new Account();
        account.setUid("t1");
        AccountManager.getInstance().setAccount(account);
        // Gson's JsonParser accepts the unquoted names and single quotes; the course c2 has two
        // chapters, both on layer 1.
        CourseChatRoutes.COURSES.put("c2", JsonParser.parseString("{id:'c2',name:'数据结构',"
                + "chapterList:[{id:'1',name:'第一章',layer:1},{id:'2',name:'第二章',layer:1}]}").getAsJsonObject());
        // The server accepts 4711 as account t1's code, so 0000 below is rejected.
        CourseChatRoutes.VERIFY_CODES.put("t1", "4711");
        Course course = new Course();
        course.id = "c2";
        CourseChapterSelectorActivity picker = Robolectric.buildActivity(CourseChapterSelectorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseChapterSelectorActivity.class)
                        .putExtra("course", (Parcelable) course)).setup().get();
        // The reload view appearing shows that the first load stopped at verification rather than
        // loading chapters.
        waitFor(() -> picker.reloadView.getVisibility() == View.VISIBLE);

        // The intent started by the picker is used to build the verification screen itself.
        VerifyCodeActivity screen = Robolectric.buildActivity(VerifyCodeActivity.class, nextStarted()).setup().get();
        EditText code = screen.findViewById(R.id.et_code);
        code.setText("0000");
        screen.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("校验码错误", ShadowToast.getTextOfLatestToast());
        code.setText("4711");
        screen.findViewById(R.id.btn_submit).performClick();
        // After the right code, the picker loads both chapters for the same course and shows its
        // name as the title.
        waitFor(() -> picker.chapters.size() == 2);
        assertEquals("c2", picker.course.id);
        assertEquals("数据结构", picker.titleBar.getTitleView().getText().toString());
        server.stop();
    }

    @Test
    public void aBodyWithoutErrorRemovesTheListener() throws Exception {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The anonymous subclass returns the body text unchanged, so parse's result can be
        // compared with the raw body.
        VerifyResponseParser<String> parser = new VerifyResponseParser<String>(owner, () -> completed++) {
            @Override
            public String parseBody(String bodyText) {
                return bodyText;
            }
        };
        String body = "{\"result\":1}";
        // okhttp3's ResponseBody.create takes the media type first and the text second.
        assertEquals(body, parser.parse(ResponseBody.create(MediaType.parse("application/json"), body)));
        // Text that is not JSON is not dispatched, so false is returned.
        assertFalse(parser.dispatcher.dispatchResponse("not json"));
        VerificationHelper.getInstance().onVerified();
        // completed stays 0 because the body without error removed the listener, so onVerified
        // reaches no callback.
        assertEquals(0, completed);
        assertNull(nextStarted());
    }
}
