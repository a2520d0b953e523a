/*
 * Robolectric test of picking chat groups from the web editor, end to end. It seeds groups for two
 * users through the EMClient singleton, then opens the web viewer and posts the page message that
 * shows the editor's bottom panel. It then selects a tool with a selection limit of 2. The intent
 * that tool starts for a result is used to build MyChatGroupsActivity, whose picker is checked
 * against the limit. The picker's result is handed back to the viewer, and the last JavaScript the
 * viewer evaluated is parsed. The same intent is reused after switching the AccountManager
 * account, to check that the list follows that account and that going back cancels.
 */
package com.elnoren.mobile.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.BottomTool;
import com.elnoren.mobile.webapp.CommonEditorBottomOptionsPanel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivityTest;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.common.widget.PickListFragment;

@RunWith(RobolectricTestRunner.class)
public class MyChatGroupsActivityTest {

    @Test
    public void chatGroupsTickedUpToTheToolsLimitReachTheEditorPage() throws Exception {
        CourseChatActivityTest.login("u31");
        // u31 owns cg1 and cg2, o31 owns cg3 and cg4, and u31 then joins cg3, so u31 belongs to
        // three groups, which is the count of 3 asserted below.
        EMClient.getInstance().groupManager().createGroup("cg1", "读书群", "u31", "", 50);
        EMClient.getInstance().groupManager().createGroup("cg2", "跑步群", "u31", "", 50);
        // Groups are created for whichever user is logged in, so switching to o31 makes o31 the
        // owner of the next two groups.
        EMClient.getInstance().login("o31");
        EMClient.getInstance().groupManager().createGroup("cg3", "摄影群", "o31", "", 50);
        EMClient.getInstance().groupManager().createGroup("cg4", "别人的群", "o31", "", 50);
        EMClient.getInstance().login("u31");
        EMClient.getInstance().groupManager().joinGroup("cg3");
        EMClient.getInstance().login(null); // a fresh start: no chat screen has logged the chat client in yet

        WebViewerParams params = new WebViewerParams();
        params.setUrl("https://group.example/editor");
        WebAppViewerActivity page = Robolectric.buildActivity(WebAppViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebAppViewerActivity.class).putExtra("webViewerParams", params)).setup().get();
        WebView webView = page.findViewById(R.id.web_view);
        // The panel is expected as the first child of bottom_container once the page asks for it
        // with show set to 1.
        WebAppViewerActivityTest.postFromPage(webView, "CLIENT_OPEN_EDITOR_COMMON_PANNEL", "{\"show\":1}");
        CommonEditorBottomOptionsPanel panel = (CommonEditorBottomOptionsPanel) ((android.view.ViewGroup) page.findViewById(R.id.bottom_container)).getChildAt(0);
        // maxSelectLimitCount of 2 is the cap the picker later enforces, so ticking three rows
        // leaves two checked.
        panel.operateListener.onToolSelected(new Gson().fromJson(
                "{\"name\":\"cx_organization_chat\",\"info\":{\"maxSelectLimitCount\":2}}", BottomTool.class));
        // This started intent is kept and reused below to open the picker a second time, for
        // another account.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();

        MyChatGroupsActivity groups = Robolectric.buildActivity(MyChatGroupsActivity.class, started.intent).setup().get();
        PickListFragment<?> picker = (PickListFragment<?>) groups.getFragment();
        // The adapter is filled asynchronously, so the test polls until it exists before counting
        // rows.
        CourseChatActivityTest.await(() -> picker.list.getAdapter() != null);
        assertEquals(3, picker.list.getAdapter().getCount());
        // Rows 0 and 1 get checked; the click on row 2 goes over the limit of 2, so it stays
        // unchecked and the picker_max toast with 2 is shown.
        for (int i = 0; i < 3; i++) {
            picker.list.performItemClick(null, i, i);
        }
        assertEquals(2, picker.list.getCheckedItemCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.picker_max, 2), ShadowToast.getTextOfLatestToast());
        picker.getView().findViewById(R.id.pick_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(groups).getResultCode());
        // Delivers the picker's result code and intent back to the viewer, as if the picker had
        // returned on its own.
        shadowOf(page).receiveResult(started.intent, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());

        String sent = shadowOf(webView).getLastEvaluatedJavascript();
        // Takes the text after the first comma and drops the last character, which is expected to
        // be the call's closing parenthesis. It wraps that text in brackets to parse it as a JSON
        // array, whose first element is itself a JSON string holding the result object.
        JSONObject result = new JSONObject(new JSONArray("[" + sent.substring(sent.indexOf(',') + 1, sent.length() - 1) + "]").getString(0));
        assertEquals("chatGroup", result.getString("type"));
        assertEquals(2, result.getJSONArray("data").length());
        Map<String, String> names = new HashMap<>();
        names.put("cg1", "读书群");
        names.put("cg2", "跑步群");
        names.put("cg3", "摄影群");
        for (int i = 0; i < 2; i++) {
            JSONObject group = result.getJSONArray("data").getJSONObject(i);
            // The returned groups keep the picker's row order, because rows 0 and 1 were the ones
            // checked.
            assertEquals(picker.list.getAdapter().getItem(i), group.getString("name"));
            // Checking against the id-to-name map confirms that each id is paired with its own
            // group name.
            assertEquals(names.get(group.getString("id")), group.getString("name"));
        }

        // another account logs in: the picker lists that account's groups
        Account other = new Account();
        other.setUid("o31");
        AccountManager.getInstance().setAccount(other);
        // Same intent as before, but with o31 as the current account, so the list should show
        // o31's two groups instead of u31's three.
        MyChatGroupsActivity cancelled = Robolectric.buildActivity(MyChatGroupsActivity.class, started.intent).setup().get();
        PickListFragment<?> others = (PickListFragment<?>) cancelled.getFragment();
        CourseChatActivityTest.await(() -> others.list.getAdapter() != null);
        assertEquals(2, others.list.getAdapter().getCount());
        // The row order is not fixed, so o31's second group may be in either row.
        assertTrue(others.list.getAdapter().getItem(0).equals("别人的群") || others.list.getAdapter().getItem(1).equals("别人的群"));
        // Leaving without pressing done must return RESULT_CANCELED.
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }
}
