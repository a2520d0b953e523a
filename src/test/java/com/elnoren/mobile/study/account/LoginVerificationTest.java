/*
 * Checks the flow after three wrong codes: a correct fourth code still leaves the user a guest and
 * opens the verification screen. Submitting the texted code there must finish both screens and log
 * the phone in.
 */
package com.elnoren.mobile.study.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginVerificationTest extends LoginServerTest {

    @Test
    public void tooManyWrongCodesOpenTheVerifyScreenThenTheLoginRepeats() throws Exception {
        LoginByCodeActivity activity = Robolectric.buildActivity(LoginByCodeActivity.class).setup().get();
        activity.accountInput.setText("13900000001");
        activity.agreementCheckBox.setChecked(true);
        activity.findViewById(R.id.tv_request_code).performClick();
        // The first toast confirms the code was sent, so toast counts from here on track the
        // attempts.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        String code = inbox("13900000001");
        // Attempts 1 to 3 send the wrong codes x1 to x3, and attempt 4 sends the real code. Each
        // attempt adds one toast, so after attempt n there are n + 1.
        for (int attempt = 1; attempt <= 4; attempt++) {
            activity.passwordInput.setText(attempt < 4 ? "x" + attempt : code);
            // Advances the looper past the double-tap guard before each click.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            activity.findViewById(R.id.btn_login).performClick();
            // Copied into a local so the lambda can capture it.
            int toasts = attempt + 1;
            waitFor(() -> ShadowToast.shownToastCount() == toasts);
        }
        assertTrue(AccountManager.getInstance().isGuest());
        Intent verify = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("ucode", verify.getStringExtra("name"));

        VerifyCodeActivity screen = Robolectric.buildActivity(VerifyCodeActivity.class, verify).setup().get();
        ((EditText) screen.findViewById(R.id.et_code)).setText(inbox("13900000001"));
        screen.findViewById(R.id.btn_submit).performClick();
        waitFor(screen::isFinishing);
        waitFor(activity::isFinishing);
        assertEquals("13900000001", AccountManager.getInstance().getAccount().getName());
    }
}
