/*
 * Starts a StubServer before each test and puts its URL in the system property named by
 * StudyApplication.SERVER_PROPERTY; the server is stopped after the test. The test resolves the
 * package's launch intent and builds that launcher Activity with setup. It then gathers the
 * visible text of the window and checks it for the app name and the home tab title. collectText is
 * static because CourseChatActivityTest reuses it to read screens and menus.
 */
package com.elnoren.mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.study.app.StudyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The start example: starts the server stand-in, points the app at it, launches the manifest's
 * launcher Activity through the Application and prints the text that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        // The property is set before any activity is built in the test.
        System.setProperty(StudyApplication.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsItsScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof StudyApplication);
        // getLaunchIntentForPackage returns the intent for the manifest's launcher Activity. The
        // activity class is then loaded by name from its component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        StringBuilder screen = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), screen);
        // The gathered text is printed so the screen can be read in the test output.
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":\n" + screen);
        assertTrue(screen.toString().contains(activity.getString(R.string.app_name)));
        // The home tab (HomeFragment) shows the home title over the home page's tabs.
        assertTrue(screen.toString().contains(activity.getString(R.string.tab_home)));
    }

    /**
     * Walks the tree depth first in child order, adding each non-empty text on its own line;
     * Buttons and EditTexts count because they are TextViews. A view that is INVISIBLE or GONE is
     * skipped with its whole subtree, even when its children are themselves marked visible. Only
     * the visibility flag is checked, not size or position.
     */
    public static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
