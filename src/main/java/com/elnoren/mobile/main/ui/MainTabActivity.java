/*
 * The launcher: holds the app's tab container and shows the home tab in it.
 */
package com.elnoren.mobile.main.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.home.HomeFragment;

public class MainTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and replacing it would discard that instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_tab_container, HomeFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Window.setStatusBarColor takes an ARGB color int.
     */
    public void updateStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
