/*
 * Another user's profile page: hosts PersonalInfoFragment (and the pages it opens over it) in
 * its fragment container, passing on the ids and options of its intent. It gives its fragments
 * the window insets and hands them the results of pages started for the activity.
 */
package com.elnoren.study.mine;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowInsets;

import com.elnoren.mobile.R;

import app.mine.info.PersonalInfoFragment;
import app.mine.info.WindowInsetProvider;
import core.common.library.activity.BaseActivity;

public class PersonalInfoActivity extends BaseActivity implements WindowInsetProvider {
    private final WindowInsetHelper insetHelper = new WindowInsetHelper();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                insetHelper.setInsets(new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
                return v.onApplyWindowInsets(insets);
            }
        });
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(com.fanzhou.R.id.fragment_container, PersonalInfoFragment.newInstance(args))
                    .commit();
        }
    }

    @Override
    public WindowInsetHelper getInsetHelper() {
        return insetHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
