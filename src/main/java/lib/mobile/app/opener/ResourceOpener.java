/*
 * Opens a resource of a record list the way the unit's apps are opened.
 */
package lib.mobile.app.opener;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.Resource;

import app.core.mobile.study.home.micro.helper.MicroAppHelper;

public class ResourceOpener {

    public void open(Activity activity, LifecycleOwner owner, Resource resource) {
        MicroAppHelper.getInstance(activity).openResource(activity, null, resource);
    }
}
