package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.core.framework.navigation.ActivityJumper;

/**
 * Picks resources of the user's subscriptions; the pick goes to ResourceSelectManager.
 */
public class ResourceSelectorFragment extends Fragment {

    public enum OPEN_MODE {
        LOCAL_SELECT_SPECIAL_CHAPTER, COURSE_RESOURCE
    }

    public static Intent createIntent(Activity activity, int openMode, boolean single, int maxCount) {
        Bundle args = new Bundle();
        args.putInt("openMode", openMode);
        args.putBoolean("single", single);
        args.putInt("maxCount", maxCount);
        return ActivityJumper.intentFor(activity, ResourceSelectorFragment.class, args);
    }

    public static Intent createCataIntent(Activity activity, int openMode, boolean single, List<String> cataIds,
                                          String folderId, int maxCount, boolean showFolder) {
        Intent intent = createIntent(activity, openMode, single, maxCount);
        intent.putStringArrayListExtra("cataIds", new ArrayList<>(cataIds));
        return intent;
    }

    public static Intent createIntent(Context context, int openMode, boolean multiple) {
        Bundle args = new Bundle();
        args.putInt("openMode", openMode);
        args.putBoolean("multiple", multiple);
        return ActivityJumper.intentFor(context, ResourceSelectorFragment.class, args);
    }
}
