/*
 * Opens the apps of the unit home and the common list. An app is a resource whose content is a
 * web page (JSON with resUrl); it opens in the web app viewer.
 */
package app.core.mobile.study.home.micro.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MicroAppHelper {
    private static final MicroAppHelper INSTANCE = new MicroAppHelper();

    public static MicroAppHelper getInstance(Context context) {
        return INSTANCE;
    }

    /** No app is built into the common list here, so every app can be removed. */
    public static boolean isFixedApp(String cataid, String key) {
        return false;
    }

    public void openResource(Activity activity, LifecycleOwner owner, Resource resource) {
        if (activity == null || resource == null || resource.getContent() == null) {
            return;
        }
        try {
            String url = new JSONObject(resource.getContent()).optString("resUrl");
            if (!url.isEmpty()) {
                activity.startActivity(new Intent(activity, WebAppViewerActivity.class).putExtra("url", url));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Lets go of the screens it opened from; it keeps none here. */
    public void release() {
    }
}
