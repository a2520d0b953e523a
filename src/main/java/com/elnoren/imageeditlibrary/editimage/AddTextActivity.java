/*
 * Hosts the text input of the image editor; it returns the text, its colour and operationType.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.editimage.fragment.AddTextFragment;

public class AddTextActivity extends AppCompatActivity {

    /**
     * The caller's requestCode comes back with the result; EditImageActivity only places the text
     * when the code is REQUEST_ADD_TEXT.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AddTextActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            AddTextFragment fragment = AddTextFragment.newInstance();
            // start passes no extras, so these arguments can be null.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
