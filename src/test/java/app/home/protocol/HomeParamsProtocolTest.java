/*
 * Starts HomeMicroAppActivity against a stub server and posts CLIENT_HOMEPAGE_PARAMS messages from
 * its web view to check how each payload sets hasRecords.
 */
package app.home.protocol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.app.StudyApplication;
import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeParamsProtocolTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theUnitHomePageTellsWhetherThereAreRecords() throws Exception {
        HomeMicroAppActivity activity = Robolectric.buildActivity(HomeMicroAppActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        WebAppViewerActivityTest.postFromPage(page, "CLIENT_HOMEPAGE_PARAMS", "{\"status\":1}");
        // A status of 1 sets hasRecords to true.
        assertTrue(activity.hasRecords);
        WebAppViewerActivityTest.postFromPage(page, "CLIENT_HOMEPAGE_PARAMS", "not json");
        // A payload that isn't JSON leaves the earlier true in place.
        assertTrue(activity.hasRecords);
        WebAppViewerActivityTest.postFromPage(page, "CLIENT_HOMEPAGE_PARAMS", "{}");
        // A JSON object with no status turns it back to false.
        assertFalse(activity.hasRecords);
    }
}
