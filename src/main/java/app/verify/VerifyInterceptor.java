/*
 * Runs the same verification check as an interceptor. For each intercepted response it parses the
 * body as JSON, and if "error" is non-empty it opens the verify_path web page (version 2 or later)
 * or the native verify screen, falling back to a toast when there is no image path. The listener
 * is registered for the owner when the interceptor is built and removed after any response without
 * an error. Screens and toasts are posted to the main looper.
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

import framework.network.interceptor.BaseInterceptor;
import net.InterceptEvent;
import app.web.WebLauncher;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;

import org.json.JSONObject;

public class VerifyInterceptor extends BaseInterceptor {
    public Context appContext;
    public static final int REQUEST_CODE_VERIFY = 0x1111;
    public LifecycleOwner owner;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public VerifyListener listener;

    public VerifyInterceptor(Context context, LifecycleOwner owner, VerifyListener verifyListener) {
        this.appContext = context.getApplicationContext();
        this.owner = owner;
        this.listener = verifyListener;
        // Registration happens at construction, before any response arrives.
        VerificationHelper.getInstance().register(owner, verifyListener);
    }

    @Override
    public void intercept(InterceptEvent event) {
        // The listener stays registered only while responses keep reporting an error.
        if(!handleResponse(event.getResponse().getBodyString())) {
            VerificationHelper.getInstance().removeListener(listener);
        }
    }

    // Returns true when the response carries an error that requires verification
    private boolean handleResponse(String data) {
        boolean isError = false;
        try {
            // Bodies that are not JSON objects throw and are counted as having no error.
            JSONObject root = new JSONObject(data);
            String error = root.optString("error");
            if(!StringUtils.isEmpty(error)) {
                //出错
                isError = true;
                String description = root.optString("error_description");
                String path = root.optString("unlock_form_path");
                String name = root.optString("unlock_form_ucodename");
                String imgUrl = root.optString("verify_png_path");
                // A missing version reads as 0, so only version 2 or higher can use verify_path.
                int version = root.optInt("version", 0);
                if(version >= 2) {
                    String verifyPath = root.optString("verify_path");
                    // An empty verify_path falls back to the native screen, for example for
                    // {"error":"e","version":3}.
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

    private void showVerifyActivity(final String description, String path, String name, String imgUrl) {
        Intent intent = new Intent(appContext, VerifyCodeActivity.class);
        intent.putExtra("description", description);
        intent.putExtra("path", path);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("name", name);
        // The extras are filled in before posting, and the runnable uses that same intent later on
        // the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!StringUtils.isEmpty(imgUrl)) {
                    Context context = getContext();
                    // Only an Activity context can use startActivityForResult; other contexts must
                    // add FLAG_ACTIVITY_NEW_TASK before starting the screen.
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
