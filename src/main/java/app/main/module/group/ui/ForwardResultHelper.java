/*
 * After content was forwarded into groups (a department's or others), their topic lists changed:
 * the user's groups reload.
 */
package app.main.module.group.ui;

import android.app.Activity;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;

import java.util.List;

public class ForwardResultHelper {

    public void onForwardedToDept(Activity activity, List<Group> groups) {
        GroupManager.getInstance(activity).reloadGroups();
    }

    public void onForwarded(Activity activity, List<Group> groups) {
        GroupManager.getInstance(activity).reloadGroups();
    }

    public void onForwardedToGroup(Activity activity, Group group) {
        GroupManager.getInstance(activity).reloadGroups();
    }
}
