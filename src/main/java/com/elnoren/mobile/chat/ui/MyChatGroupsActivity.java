/*
 * Lets the user pick among the chat groups they belong to on the chat server. The activity only
 * configures its intent and leaves the screen to FragmentContainerActivity, which shows
 * ChatGroupsFragment. The fragment loads the groups off the UI thread, logging in first if needed,
 * lists them by name, and returns the picks as the activity's result.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import java.util.ArrayList;
import java.util.List;

import app.common.widget.PickListFragment;
import app.core.framework.navigation.FragmentContainerActivity;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/**
 * The user's chat groups, to pick from: up to "maxcount" ticked groups go back as "selectedItems".
 */
public class MyChatGroupsActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are written before super.onCreate runs, so the container sees them when it
        // reads the intent. The caller's "maxcount" is copied under the key "maxCount", and
        // defaults to 0 when the caller did not set it.
        getIntent().putExtra(EXTRA_FRAGMENT, ChatGroupsFragment.class.getName())
                .putExtra("maxCount", getIntent().getIntExtra("maxcount", 0));
        super.onCreate(savedInstanceState);
    }

    /** Lists the chat groups the logged-in user belongs to. */
    public static class ChatGroupsFragment extends PickListFragment<AttChatGroup> {

        @Override
        protected void load() {
            TaskExecutor.getInstance().execute(new BackgroundTask<List<AttChatGroup>>() {
                @Override
                public List<AttChatGroup> doInBackground() throws Exception {
                    String uid = AccountManager.getInstance().getAccount().getUid();
                    // Logs in as the account's uid when the SDK's current user differs, since the
                    // joined-groups query runs as the current user.
                    if (!TextUtils.equals(uid, EMClient.getInstance().getCurrentUser())) {
                        EMClient.getInstance().login(uid);
                    }
                    List<AttChatGroup> groups = new ArrayList<>();
                    for (EMGroup group : EMClient.getInstance().groupManager().getJoinedGroupsFromServer()) {
                        groups.add(new AttChatGroup(group.getGroupId(), group.getGroupName()));
                    }
                    return groups;
                }
            }).observe(this, this::show);
        }

        @Override
        protected String label(AttChatGroup group) {
            return group.getName();
        }

        @Override
        protected void onPicked(ArrayList<AttChatGroup> picked) {
            // The result carries only the picked groups, as parcelable AttChatGroup items under
            // "selectedItems".
            getActivity().setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedItems", picked));
        }
    }
}
