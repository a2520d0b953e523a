/*
 * A picker fragment that loads resources from one of two sources and hands the user's picks on.
 * load reads the int "openMode" from the arguments. If it equals COURSE_RESOURCE's ordinal, the
 * list comes from a fragment-scoped TeacherResourcesViewModel for "courseId" and the signed-in
 * account. Any other value takes ResourceSelectHolder's list. Either way, each list update reaches
 * show. Each row's label comes from nameOf, which parses the resource's JSON content, and the
 * final selection goes to ResourceSelectManager in onPicked.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.campus.mobile.picker.ResourceSelectHolder;
import com.elnoren.mobile.course.viewmodel.TeacherResourcesViewModel;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.common.widget.PickListFragment;
import app.core.framework.navigation.ActivityJumper;
import e.g.u.w1.ResourceSelectManager;

/**
 * Picks resources of the user's library (up to "maxCount"), or in COURSE_RESOURCE mode those of the
 * course "courseId"; the pick goes to ResourceSelectManager.
 */
public class ResourceSelectorFragment extends PickListFragment<Resource> {

    /**
     * Callers pass a constant's ordinal as the int "openMode", so reordering these constants
     * changes which mode a stored number selects.
     */
    public enum OPEN_MODE {
        LOCAL_SELECT_SPECIAL_CHAPTER, COURSE_RESOURCE
    }

    /**
     * Packs openMode, single and maxCount into a Bundle and lets ActivityJumper build the intent
     * that shows this fragment.
     */
    public static Intent createIntent(Activity activity, int openMode, boolean single, int maxCount) {
        Bundle args = new Bundle();
        args.putInt("openMode", openMode);
        args.putBoolean("single", single);
        args.putInt("maxCount", maxCount);
        return ActivityJumper.intentFor(activity, ResourceSelectorFragment.class, args);
    }

    /**
     * Builds on the first createIntent and adds "cataIds" as an intent extra. new ArrayList copies
     * the given list, and a null cataIds throws NullPointerException.
     */
    public static Intent createCataIntent(Activity activity, int openMode, boolean single, List<String> cataIds,
                                          String folderId, int maxCount, boolean showFolder) {
        Intent intent = createIntent(activity, openMode, single, maxCount);
        intent.putStringArrayListExtra("cataIds", new ArrayList<>(cataIds));
        return intent;
    }

    /**
     * Unlike the other factory, this one stores "multiple" rather than "single", sets no maxCount
     * and accepts any Context.
     */
    public static Intent createIntent(Context context, int openMode, boolean multiple) {
        Bundle args = new Bundle();
        args.putInt("openMode", openMode);
        args.putBoolean("multiple", multiple);
        return ActivityJumper.intentFor(context, ResourceSelectorFragment.class, args);
    }

    @Override
    protected void load() {
        // getArguments() must not be null here. The stored int is matched against the ordinal, so
        // any unknown value falls through to the library path.
        if (getArguments().getInt("openMode") == OPEN_MODE.COURSE_RESOURCE.ordinal()) {
            // ViewModelProviders scopes the view model to this fragment, so reloads on the same
            // fragment reuse one instance.
            TeacherResourcesViewModel course = ViewModelProviders.of(this).get(TeacherResourcesViewModel.class);
            course.loadResources(getActivity(), getArguments().getString("courseId"), null,
                    AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getFid(), 0, this::load);
            // Every later change of the course list goes to show for as long as this fragment's
            // lifecycle is active.
            course.getResourceList().observe(this, this::show);
            // Returning here keeps the library list from being loaded and shown on top of the
            // course list.
            return;
        }
        ResourceSelectHolder.getInstance().loadResources(getActivity()).observe(this, this::show);
    }

    @Override
    protected String label(Resource resource) {
        return nameOf(resource);
    }

    /** The name of what the resource holds: its name, title or web title. */
    public static String nameOf(Resource resource) {
        // The content must be a JSON object; anything else makes getAsJsonObject throw
        // IllegalStateException.
        JsonObject content = new JsonParser().parse(resource.getContent()).getAsJsonObject();
        // The first key present wins. For example, {"title":"A","resTitle":"B"} gives "A".
        for (String name : new String[]{"name", "title", "resTitle"}) {
            if (content.has(name)) {
                // The value must be a JSON primitive; an object, array or null value makes
                // getAsString throw.
                return content.get(name).getAsString();
            }
        }
        // When none of the three keys is present, the resource key serves as the label.
        return resource.getKey();
    }

    @Override
    protected void onPicked(ArrayList<Resource> picked) {
        ResourceSelectManager.getInstance().select(picked);
    }
}
