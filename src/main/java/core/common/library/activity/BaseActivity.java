/*
 * Base of the app's screens: an AppCompatActivity, so screens get fragments, view models and the
 * lifecycle, that takes messages from the screens above it (MessageActivity).
 */
package core.common.library.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.elnoren.mobile.R;

import base.app.core.ui.MessageActivity;
import framework.app.AppContext;

public class BaseActivity extends MessageActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
    }

    /** Gives the status bar the theme's dark primary colour; screens that draw under it override this. */
    public void setStatusBarColor() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

    /** The screen under this one, or null. */
    public Activity previousActivity() {
        return AppContext.getInstance().getPreviousActivity(this);
    }
}
