/*
 * Base of the app's screens: an AppCompatActivity, so screens get fragments, view models and the
 * lifecycle.
 */
package core.common.library.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
