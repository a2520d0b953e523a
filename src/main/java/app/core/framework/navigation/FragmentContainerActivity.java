package app.core.framework.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import app.base.BaseFragment2;

/**
 * The generic host of the fragments that ActivityJumper opens: the extra "fragment" names the
 * Fragment class, the other extras are its arguments.
 */
public class FragmentContainerActivity extends AppCompatActivity {

    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            String name = args.getString(EXTRA_FRAGMENT);
            args.remove(EXTRA_FRAGMENT);
            Fragment fragment = Fragment.instantiate(this, name, args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    public Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * A result of a request started through this activity goes on to the fragment; those that the
     * fragment started itself (a request index in the upper bits) FragmentActivity hands on already.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >> 16 == 0 && getFragment() != null) {
            getFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A fragment that keeps a page state of its own (BaseFragment2.canGoBack) is asked first. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragment();
        if (fragment instanceof BaseFragment2) {
            ((BaseFragment2) fragment).canGoBack();
        }
        super.onBackPressed();
    }
}
