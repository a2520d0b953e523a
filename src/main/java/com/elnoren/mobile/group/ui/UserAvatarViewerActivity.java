/*
 * Shows a user's avatar at full size; the image URL comes in the "args" bundle as "imageUrl".
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import app.common.util.ActivityUtils;
import core.common.library.activity.BaseActivity;

public class UserAvatarViewerActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            ActivityUtils.loadImage(this, args.getString("imageUrl"), imageView);
        }
    }
}
