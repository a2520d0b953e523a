/*
 * Base of the app's screens: an AppCompatActivity, so screens get fragments, view models and the
 * lifecycle.
 */
package core.common.library.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
    }

    /** Gives the status bar the theme's dark primary colour; screens that draw under it override this. */
    public void setStatusBarColor() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
    }

}
