/*
 * Drives the code-login screen through Robolectric against the server that LoginServerTest starts.
 * It covers requesting a texted code, reading it back from the server's inbox and logging in. It
 * also checks the toasts and agreement popup for an incomplete form, the 60-second resend
 * countdown, and the country-code picker round trip. Every click goes through tap, which advances
 * the main looper first.
 */
package com.elnoren.mobile.study.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Inherits the per-test server, the guest account, the reset send time, and the waitFor and inbox
 * helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginByCodeActivityTest extends LoginServerTest {

    private static void tap(LoginByCodeActivity activity, int id) {
        // Moves the looper clock 600 ms before each click. This keeps the double-tap guard, which
        // LoginServerTest resets between tests, from dropping a click that follows another.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    @Test
    public void logsInWithTheTextedCode() throws Exception {
        LoginByCodeActivity activity = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        activity.accountInput.setText("13800000001");
        tap(activity, R.id.tv_request_code);
        // Right after a request, the button is disabled and the countdown starts at 60 seconds.
        assertFalse(activity.requestCodeView.isEnabled());
        assertEquals("60s后重新获取", activity.requestCodeView.getText().toString());
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        // Reads the code the server recorded for this phone, so the login sends the real code.
        activity.passwordInput.setText(inbox("13800000001"));
        // Without the ticked agreement, login stops at the popup shown in refusesWhatTheFormLacks.
        activity.agreementCheckBox.setChecked(true);
        tap(activity, R.id.btn_login);
        // The screen finishes once the code is accepted. Then the stored account is checked.
        waitFor(activity::isFinishing);
        assertEquals("13800000001", AccountManager.getInstance().getAccount().getName());
        assertFalse(AccountManager.getInstance().isGuest());

        LoginByCodeActivity again = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        // A new screen prefills the phone of the last login.
        assertEquals("13800000001", again.accountInput.getText().toString());
    }

    @Test
    public void refusesWhatTheFormLacks() throws Exception {
        LoginByCodeActivity activity = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        // With nothing filled in, both login and the code request stop at the phone check.
        tap(activity, R.id.btn_login);
        assertEquals(activity.getString(R.string.string_account_enter_phone_number), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.tv_request_code);
        assertEquals(activity.getString(R.string.string_account_enter_phone_number), ShadowToast.getTextOfLatestToast());

        activity.accountInput.setText("13800000002");
        tap(activity, R.id.btn_login);
        // A phone alone is refused for lacking the code, so the phone check comes before the code
        // check.
        assertEquals(activity.getString(R.string.string_account_enter_verification_code), ShadowToast.getTextOfLatestToast());

        activity.passwordInput.setText("123456");
        tap(activity, R.id.btn_login);
        // With a phone and a code but no ticked agreement, the popup appears instead of a login.
        assertNotNull(activity.agreementPopup);
        assertTrue(activity.agreementPopup.getPopupWindow().isShowing());
        TextView tips = activity.agreementPopup.getPopupWindow().getContentView().findViewById(R.id.tvTips);
        assertEquals("请先阅读并同意协议", tips.getText().toString());
        // Two seconds of looper time hide the popup again, and the user stays a guest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.agreementPopup.getPopupWindow().isShowing());
        assertTrue(AccountManager.getInstance().isGuest());
    }

    @Test
    public void asksForANewCodeOnlyAfterTheCountdown() throws Exception {
        LoginByCodeActivity activity = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        activity.accountInput.setText("13800000003");
        tap(activity, R.id.tv_request_code);
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Twenty seconds into the countdown, a second request is refused with the time left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // The two readings bracket the tap, so the toast may match either one if a second boundary
        // passes between them. For example, 20,000 ms waited gives (60000 - 20000) / 1000 = 40
        // seconds, and the integer division drops any partial second.
        long waited = System.currentTimeMillis() - LoginByCodeActivity.lastSendTime;
        tap(activity, R.id.tv_request_code);
        long waitedAfter = System.currentTimeMillis() - LoginByCodeActivity.lastSendTime;
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.equals(activity.getString(R.string.time_left_to_send, (60000 - waited) / 1000))
                || toast.equals(activity.getString(R.string.time_left_to_send, (60000 - waitedAfter) / 1000)));

        // Sixty more seconds, one at a time, carry the looper past the end of the countdown. The
        // button is then enabled again with its resend text.
        for (int second = 0; second < 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(activity.requestCodeView.isEnabled());
        assertEquals("重新获取", activity.requestCodeView.getText().toString());
    }

    @Test
    public void thePickedCountryCodeGoesWithTheRequests() {
        LoginByCodeActivity activity = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        tap(activity, R.id.tv_national_code);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with the screen's request code. The test builds it
        // and replays that result itself.
        assertEquals(LoginByCodeActivity.NATIONAL_CODE_REQUEST, pick.requestCode);
        NationalCodeActivity picker = Robolectric.buildActivity(NationalCodeActivity.class, pick.intent).setup().get();
        // The picker's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 1, 1);
        // Hands the picker's result back. This must set the shown code with a plus sign and the
        // countryCode field without it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+852", activity.nationalCodeView.getText().toString());
        assertEquals("852", activity.countryCode);
    }
}
