/*
 * Opens profile pages of other users while the fixture's user 1001 is logged in, and checks the
 * header, the logged-out cover, follow, chat, dialing and copying the phone number, the
 * institution list, the settings actions (blacklist, remark, freeze, report) and server refusals.
 * Many actions go through a UserActionActivity started for a result; runAction runs that page to
 * its end and feeds its result back to the profile, the step the system would do on a device. The
 * fixture's relation sets hold "a>b" strings, such as "1001>1002" for 1001 following or
 * blacklisting 1002. open waits for either the logged-out cover or the great count, so a test
 * never reads the header before the first server answer.
 */
package app.mine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.PersonalInfoActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.auth.manager.UserAuthManager;
import app.contact.navigation.PageNavigator;
import app.contact.navigation.UserActionActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoFragmentTest extends ProfileTestSupport {

    private PersonalInfoActivity open(String puid) throws InterruptedException {
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoIntents.createIntent(RuntimeEnvironment.getApplication(), puid)).setup().get();
        // Either the logged-out cover shows or the great count is filled; one of the two ends
        // every successful load.
        waitFor(() -> activity.findViewById(R.id.logout_cover).getVisibility() == View.VISIBLE
                || ((TextView) activity.findViewById(R.id.tv_great)).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment top(PersonalInfoActivity activity) {
        // Returns the fragment now shown in the activity's container, used to check which settings
        // screen opened.
        return activity.getSupportFragmentManager().findFragmentById(com.fanzhou.R.id.fragment_container);
    }

    /** Runs the page that the intent starts, and hands its result back to the profile page. */
    private void runAction(PersonalInfoActivity activity, Intent action) throws Exception {
        // The action page runs against the server on its own and finishes itself; its result code
        // and intent are then delivered to the profile activity, and idling lets the profile apply
        // them.
        UserActionActivity page = Robolectric.buildActivity(UserActionActivity.class, action).setup().get();
        waitFor(page::isFinishing);
        shadowOf(activity).receiveResult(action, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void intentsOpenTheOwnPageForOwnIdsAndTheOtherPageWithBothIds() {
        Context context = RuntimeEnvironment.getApplication();
        // A null puid opens the own profile, and so does puid 9 when uid u1001 is passed with it.
        assertEquals(MyInfoActivity.class.getName(), PersonalInfoIntents.createIntent(context, null).getComponent().getClassName());
        assertEquals(MyInfoActivity.class.getName(), PersonalInfoIntents.createIntent(context, "9", "u1001").getComponent().getClassName());
        Intent other = PersonalInfoIntents.createIntent(context, "1002");
        assertEquals(PersonalInfoActivity.class.getName(), other.getComponent().getClassName());
        // Another user's page gets both the puid and the uid as extras.
        assertEquals("1002", other.getStringExtra("puid"));
        assertTrue(other.hasExtra("uid"));
    }

    @Test
    public void anotherUsersPageShowsHeaderContactCardNoticesAndPosts() throws Exception {
        // sign_ban 1 on 1002 makes the freeze caution show, and the blacklist entry makes the
        // blacklist caution show.
        data.users.get("1002").addProperty("sign_ban", 1);
        data.blacklist.add("1001>1002");
        PersonalInfoActivity activity = open("1002");
        RecyclerView posts = activity.findViewById(R.id.rv_dynamic);
        waitFor(() -> posts.getAdapter().getItemCount() > 1 && text(activity, R.id.tv_unit_dept).length() > 0);

        assertEquals("李四", text(activity, com.fanzhou.R.id.tv_name));
        assertEquals("1", text(activity, R.id.tv_attention));
        assertEquals("325", text(activity, R.id.tv_great));
        assertEquals("第一中学 | 语文组", text(activity, R.id.tv_unit_dept));
        assertEquals("13800000002", text(activity, R.id.tv_phone_number));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_caution_account_freeze).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_caution_added_to_blacklist).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_fans_status).getVisibility());
        assertEquals(activity.getString(R.string.personal_info_attention), text(activity, R.id.btn_attention));
        // One header, 20 posts and the load-more footer.
        assertEquals(1 + 20 + 1, posts.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.logout_cover).getVisibility());
    }

    @Test
    public void loggedOutAccountShowsTheCover() throws Exception {
        // Account 1003 is logged out, so the cover shows and the great count is left empty.
        PersonalInfoActivity activity = open("1003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.logout_cover).getVisibility());
        assertEquals(0, ((TextView) activity.findViewById(R.id.tv_great)).length());
    }

    @Test
    public void followChatCallAndCopy() throws Exception {
        PersonalInfoActivity activity = open("1002");
        Button attention = activity.findViewById(R.id.btn_attention);
        waitFor(() -> attention.getVisibility() == View.VISIBLE);
        nextTap();
        attention.performClick();
        // Following is started for a result and carries the follow action for UserActionActivity.
        Intent follow = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserActionActivity.ACTION_FOLLOW, follow.getStringExtra("action"));
        runAction(activity, follow);
        assertTrue(data.follows.contains("1001>1002"));
        assertEquals(activity.getString(R.string.personal_info_mutual_attention), attention.getText().toString());

        nextTap();
        activity.findViewById(R.id.btn_send_message).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageNavigator.CHAT_ACTIVITY, chat.getComponent().getClassName());
        ChattingActivity chatting = Robolectric.buildActivity(ChattingActivity.class, chat).setup().get();
        // Three sends are tried, but only two messages are stored: the whitespace-only text is not
        // sent, and the last message is the second text.
        for (String text : new String[]{"你好", " ", "在吗"}) {
            ((EditText) chatting.findViewById(R.id.etMessage)).setText(text);
            chatting.findViewById(R.id.btnSend).performClick();
        }
        assertEquals("u1002", chatting.conversation.conversationId());
        List<EMMessage> sent = chatting.conversation.getAllMessages();
        assertEquals(2, sent.size());
        assertEquals(EMMessage.ChatType.Chat, sent.get(1).getChatType());
        assertEquals("在吗", ((EMTextMessageBody) sent.get(1).getBody()).getMessage());

        // Registering an activity for the dial intent lets it resolve in Robolectric's package
        // manager.
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:13800000002"));
        android.content.pm.ResolveInfo dialer = new android.content.pm.ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(dialIntent, dialer);
        nextTap();
        activity.findViewById(R.id.phone_number_view).performClick();
        // Tapping the number opens a confirm dialog, and only its OK button starts the dial
        // intent.
        CustomerDialog dialog = (CustomerDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:13800000002", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.phone_number_view).performLongClick();
        // A long click shows a popup whose first child copies the number to the clipboard.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((FrameLayout) popup).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void institutionListShowsEachUnitWithDepartmentAndClasses() throws Exception {
        PersonalInfoActivity activity = open("1002");
        waitFor(() -> text(activity, R.id.tv_unit_dept).length() > 0);
        nextTap();
        activity.findViewById(R.id.unit_dept_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView units = activity.findViewById(R.id.rv_unit_dept);
        // Two units are listed once the unit view is tapped and the list has loaded.
        waitFor(() -> units.getChildCount() == 2);
        View first = units.getChildAt(0);
        assertEquals("第一中学", ((TextView) first.findViewById(R.id.tv_unit)).getText().toString());
        assertEquals("语文组", ((TextView) first.findViewById(R.id.tv_dept)).getText().toString());
        // The classes for a unit are joined by a newline, each written with its grade path.
        assertEquals("初中\\初二\\3班\n初中\\5班", ((TextView) first.findViewById(R.id.tv_clazz)).getText().toString());
        View second = units.getChildAt(1);
        assertEquals("教务处", ((TextView) second.findViewById(R.id.tv_dept)).getText().toString());
        // A unit with no classes hides the classes line.
        assertEquals(View.GONE, second.findViewById(R.id.tv_clazz).getVisibility());
    }

    @Test
    public void settingsRemarkBlacklistFreezeAndReportGoToTheServer() throws Exception {
        UserAuthManager.getInstance().setCurrentUserAuth(new CurrentUserAuth(1));
        PersonalInfoActivity activity = open("1002");
        nextTap();
        // right_action2 opens the detail settings fragment, which shows the freeze setting for the
        // auth installed above.
        activity.findViewById(R.id.right_action2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof PersonalDetailFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_frozen_account).getVisibility());

        ((SwitchButton) activity.findViewById(R.id.sb_add_to_blacklist)).setChecked(true);
        // Turning on the blacklist switch writes to the server, and the caution appears once the
        // answer comes back.
        waitFor(() -> activity.findViewById(R.id.tv_caution_added_to_blacklist).getVisibility() == View.VISIBLE);
        assertTrue(data.blacklist.contains("1001>1002"));

        nextTap();
        activity.findViewById(R.id.settings_remark).performClick();
        Intent remark = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The remark page is run by hand because the text has to be typed before the save control,
        // child 1 beside the edit box, is tapped.
        UserActionActivity page = Robolectric.buildActivity(UserActionActivity.class, remark).setup().get();
        page.remarkEdit.setText("老李");
        ((android.view.ViewGroup) page.remarkEdit.getParent()).getChildAt(1).performClick();
        waitFor(page::isFinishing);
        shadowOf(activity).receiveResult(remark, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitFor(() -> text(activity, R.id.tv_remark).length() > 0);
        assertEquals("老李", text(activity, R.id.tv_remark));
        assertEquals("老李", data.remarks.get("1001>1002"));

        ((SwitchButton) activity.findViewById(R.id.sb_frozen_account)).setChecked(true);
        // Turning on the freeze switch starts a UserActionActivity for a result, which runAction
        // completes.
        Intent freeze = shadowOf(activity).getNextStartedActivityForResult().intent;
        runAction(activity, freeze);
        assertEquals(1, data.users.get("1002").get("sign_ban").getAsInt());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_caution_account_freeze).getVisibility());
        ((SwitchButton) activity.findViewById(R.id.sb_frozen_account)).setChecked(false);
        // Turning the switch off again clears the freeze with no action page, so the test only
        // waits for the caution to go.
        waitFor(() -> activity.findViewById(R.id.tv_caution_account_freeze).getVisibility() == View.GONE);
        assertEquals(0, data.users.get("1002").get("sign_ban").getAsInt());

        nextTap();
        activity.findViewById(R.id.settings_report).performClick();
        // Report is not started for a result; its page sends the report, shows a toast and
        // finishes by itself.
        Intent report = shadowOf(activity).getNextStartedActivity();
        UserActionActivity reportPage = Robolectric.buildActivity(UserActionActivity.class, report).setup().get();
        waitFor(reportPage::isFinishing);
        assertEquals("1001>user:1002", data.reports.get(0));
        assertEquals("举报已提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownUsersPageShowsTheServersMessage() throws Exception {
        // Puid 1009 is not in the fixture, and the page shows the server's message as a toast.
        Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoIntents.createIntent(RuntimeEnvironment.getApplication(), "1009")).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freezeRefusedByTheServerIsShownAndTheSwitchGoesBack() throws Exception {
        UserAuthManager.getInstance().setCurrentUserAuth(new CurrentUserAuth(1));
        // Role 2 for the logged-in user 1001 makes the server refuse the freeze.
        data.users.get("1001").addProperty("role", 2);
        PersonalInfoActivity activity = open("1002");
        nextTap();
        activity.findViewById(R.id.right_action2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SwitchButton frozen = activity.findViewById(R.id.sb_frozen_account);
        frozen.setChecked(true);
        Intent freeze = shadowOf(activity).getNextStartedActivityForResult().intent;
        runAction(activity, freeze);
        assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
        // After the refusal the switch goes back off and 1002 never gets a sign_ban property.
        assertFalse(frozen.isChecked());
        assertFalse(data.users.get("1002").has("sign_ban"));
    }
}
