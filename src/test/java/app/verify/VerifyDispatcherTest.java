package app.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.study.course.VerificationHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class VerifyDispatcherTest {
    private int completed;

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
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
        assertEquals(1, completed);
    }

    @Test
    public void aBodyWithoutErrorRemovesTheListener() throws Exception {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VerifyResponseParser<String> parser = new VerifyResponseParser<String>(owner, () -> completed++) {
            @Override
            public String parseBody(String bodyText) {
                return bodyText;
            }
        };
        String body = "{\"result\":1}";
        assertEquals(body, parser.parse(ResponseBody.create(MediaType.parse("application/json"), body)));
        assertFalse(parser.dispatcher.dispatchResponse("not json"));
        VerificationHelper.getInstance().onVerified();
        assertEquals(0, completed);
        assertNull(nextStarted());
    }
}
