/*
 * Builds and starts the intents that open screens, through intentFor, which every start method
 * uses. A Fragment class is wrapped in FragmentContainerActivity with its class name under
 * EXTRA_FRAGMENT, and any other class becomes the intent's own target. The bundle is copied into
 * the extras either way. The Fragment variants only narrow the parameter type and forward to the
 * general methods, so changing intentFor changes every way in.
 */
package app.core.framework.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Opens screens: an Activity class directly, a Fragment class inside the generic
 * FragmentContainerActivity with the bundle as its arguments.
 */
public class ActivityJumper {

    public static Intent intentFor(Context context, Class<?> page, Bundle args) {
        Intent intent;
        // isAssignableFrom also matches subclasses of the support Fragment; any other class goes
        // to the else branch and is started as an activity.
        if (Fragment.class.isAssignableFrom(page)) {
            intent = new Intent(context, FragmentContainerActivity.class);
            intent.putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, page.getName());
        } else {
            intent = new Intent(context, page);
        }
        if (args != null) {
            // The args go in after the fragment name, so an args key equal to EXTRA_FRAGMENT would
            // replace that name.
            intent.putExtras(args);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a Context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void start(Context context, Class<?> page, Bundle args) {
        context.startActivity(intentFor(context, page, args));
    }

    public static void startFragment(Context context, Class<? extends Fragment> fragment, Bundle args) {
        start(context, fragment, args);
    }

    public static void startForResult(Activity activity, Class<?> page, Bundle args, int requestCode) {
        activity.startActivityForResult(intentFor(activity, page, args), requestCode);
    }

    public static void startForResult(Fragment fragment, Class<?> page, Bundle args, int requestCode) {
        // The fragment's own startActivityForResult is used, so the result comes back to this
        // fragment's onActivityResult.
        fragment.startActivityForResult(intentFor(fragment.getContext(), page, args), requestCode);
    }

    public static void startFragmentForResult(Activity activity, Class<? extends Fragment> fragment, Bundle args, int requestCode) {
        startForResult(activity, fragment, args, requestCode);
    }

    public static void startFragmentForResult(Fragment from, Class<? extends Fragment> fragment, Bundle args, int requestCode) {
        startForResult(from, fragment, args, requestCode);
    }
}
