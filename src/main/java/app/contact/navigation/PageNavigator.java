/*
 * Opens the pages that act on another user: follow or unfollow, remark name, freeze, report
 * (all done by UserActionActivity against the server), the chat, and the internal letter (an
 * e-mail to the user).
 */
package app.contact.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.contacts.SelPersonInfo;

public class PageNavigator {
    /**
     * Started by class name, so the chat screen is looked up at run time rather than referenced
     * here.
     */
    public static final String CHAT_ACTIVITY = "com.elnoren.mobile.chat.ui.ChattingActivity";

    /**
     * follow picks follow or unfollow; the outcome returns to the activity's onActivityResult
     * under requestCode.
     */
    public static void followUser(Activity activity, UserProfile profile, boolean follow, int requestCode) {
        activity.startActivityForResult(UserActionActivity.intent(activity,
                follow ? UserActionActivity.ACTION_FOLLOW : UserActionActivity.ACTION_UNFOLLOW,
                profile.getPuid()), requestCode);
    }

    public static void startRemarkEdit(Fragment fragment, UserProfile profile, String remark,
            boolean isFriend, int requestCode) {
        Intent intent = UserActionActivity.intent(fragment.getContext(), UserActionActivity.ACTION_REMARK,
                profile.getPuid());
        // Read back by the remark editor to prefill its text box.
        intent.putExtra("remark", remark);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFreezeAccount(Fragment fragment, UserProfile profile, int requestCode) {
        fragment.startActivityForResult(UserActionActivity.intent(fragment.getContext(),
                UserActionActivity.ACTION_FREEZE, profile.getPuid()), requestCode);
    }

    public static void startReport(Activity activity, String type, int id, String extroInfo) {
        // The numeric id travels in the "puid" extra as a string; UserActionActivity parses it
        // back with Integer.parseInt for the report call.
        Intent intent = UserActionActivity.intent(activity, UserActionActivity.ACTION_REPORT, String.valueOf(id));
        intent.putExtra("type", type);
        intent.putExtra("extroInfo", extroInfo);
        // Started without a request code, so no result returns here; the report screen shows its
        // own confirmation.
        activity.startActivity(intent);
    }

    public static void openChat(Context context, UserProfile profile) {
        Intent intent = new Intent().setClassName(context, CHAT_ACTIVITY);
        // The chat is keyed by the profile's uid, not its puid, and marked as a one-to-one chat.
        intent.putExtra("imGroupName", profile.getUid());
        intent.putExtra("isGroupChat", false);
        context.startActivity(intent);
    }

    public static void openProfileEditor(Fragment fragment, SelPersonInfo persons) {
        // Only the first person's address is used; an empty list or a null address gives a bare
        // "mailto:", so the mail app opens with no recipient.
        String email = persons.list_person.isEmpty() ? null : persons.list_person.get(0).getEmail();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (email == null ? "" : email)));
        fragment.startActivity(Intent.createChooser(intent, null));
    }
}
