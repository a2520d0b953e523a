package e.g.u.v0.r0;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.GroupSelectFragment;

import java.util.List;

import app.core.framework.navigation.ActivityJumper;

/**
 * Hands the groups picked in a group picker to the screen that opened it.
 */
public class GroupSelector {

    public interface OnGroupSelectListener {
        void onGroupsSelected(List<Group> groups);

        void onSelected(List<Group> selectedGroups, List<Topic> selectedTopics, List<TopicFolder> selectedFoldList,
                        List<Group> myGroups);
    }

    private static final GroupSelector INSTANCE = new GroupSelector();
    private OnGroupSelectListener listener;

    public static GroupSelector getInstance() {
        return INSTANCE;
    }

    public void setListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    public void select(List<Group> groups) {
        if (listener != null) {
            listener.onGroupsSelected(groups);
        }
    }

    /** Opens the picker of the user's groups; up to maxCount picks go to the listener. */
    public static void open(Activity activity, List<Group> selected, int maxCount) {
        Bundle args = new Bundle();
        args.putInt("maxCount", maxCount);
        ActivityJumper.start(activity, GroupSelectFragment.class, args);
    }
}
