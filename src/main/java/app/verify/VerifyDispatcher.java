/*
 * Checks a JSON response body and, when it has a non-empty "error", sends the user to
 * verification. Responses at version 2 or later that give a verify_path open a web page, others
 * show the native verify screen, and a response without an image path gets only a toast. The
 * constructor registers the listener with VerificationHelper for the owner, and dispatchResponse
 * removes it again when a body carries no such error. All UI work is posted to the main looper.
 */
package app.verify;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.aphone.ui.VerifyCodeActivity;
import com.elnoren.mobile.study.course.VerificationHelper;

import app.web.WebLauncher;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import org.json.JSONObject;

public class VerifyDispatcher {
    public Context appContext;
    public static final int REQUEST_CODE_VERIFY = 0x1111;
    public LifecycleOwner owner;
    /**
     * Posting through the main-looper handler starts screens and toasts on the UI thread,
     * whichever thread parsed the response.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public VerifyListener listener;

    public VerifyDispatcher(Context context, LifecycleOwner owner, VerifyListener verifyListener) {
        this.appContext = context.getApplicationContext();
        this.owner = owner;
        this.listener = verifyListener;
        if(listener != null) {
            VerificationHelper.getInstance().register(owner, verifyListener);
        }
    }

    // Returns true when the response carries an error that requires verification
    private boolean handleResponse(String data) {
        boolean isError = false;
        try {
            // Bodies that are not a JSON object throw here and are treated as having no error.
            JSONObject root = new JSONObject(data);
            // optString returns "" for a missing key, so an absent error field counts as empty.
            String error = root.optString("error");
            if(!StringUtils.isEmpty(error)) {
                //出错
                isError = true;
                String description = root.optString("error_description");
                String path = root.optString("unlock_form_path");
                String name = root.optString("unlock_form_ucodename");
                String imgUrl = root.optString("verify_png_path");
                int version = root.optInt("version", 0);
                // Example: {"error":"e","version":2,"verify_path":"p"} opens p. With no version
                // key, version reads as 0 and the native screen is shown.
                if(version >= 2) {
                    String verifyPath = root.optString("verify_path");
                    if(!StringUtils.isEmpty(verifyPath)) {
                        openUrl(verifyPath);
                    } else {
                        showVerifyActivity(description, path, name, imgUrl);
                    }
                } else {
                    showVerifyActivity(description, path, name, imgUrl);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isError;
    }

    private void openUrl(final String verifyPath) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebLauncher.launch(getContext(), "", verifyPath);
            }
        });
    }

    /**
     * Returns true when a verification was triggered and false otherwise; the listener is removed
     * only in the false case.
     */
    public boolean dispatchResponse(String bodyText) {
        boolean ok = true;
        if(!handleResponse(bodyText)) {
            if(listener != null)
                VerificationHelper.getInstance().removeListener(listener);
            ok = false;
        }
        return ok;
    }

    private void showVerifyActivity(final String description, String path, String name, String imgUrl) {
        Intent intent = new Intent(appContext, VerifyCodeActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("path", path);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("name", name);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without an image path, no screen starts and only the description is toasted;
                // path and name go unused.
                if(!StringUtils.isEmpty(imgUrl)) {
                    Context context = getContext();
                    // An Activity can request a result under REQUEST_CODE_VERIFY, while any other
                    // context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if(context instanceof Activity) {
                        ((Activity)context).startActivityForResult(intent, REQUEST_CODE_VERIFY);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                } else {
                    ToastUtils.show(getContext(), description);
                }
            }
        });
    }

    Context getContext() {
        return appContext;
    }

}
