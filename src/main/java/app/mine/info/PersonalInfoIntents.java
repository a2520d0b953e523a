/*
 * Picks which page opens a user's profile: with no id given, or an id that matches the logged-in
 * account's puid or uid, it opens MyInfoActivity with no extras; any other id opens
 * PersonalInfoActivity, which carries both ids.
 */
package app.mine.info;

import android.content.Context;
import android.content.Intent;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.PersonalInfoActivity;

import java.util.Objects;

/**
 * A utility class for creating unified [Intent] for [PersonalInfoActivity].
 *
 */

public class PersonalInfoIntents {
    public static Intent createIntent(Context context, String puid) {
        // Passes a null uid, so the choice rests on puid alone, and a null puid opens the own
        // page.
        return createIntent(context, puid, null);
    }

    public static Intent createIntent(Context context, String puid, String uid) {
        Intent intent;

        Account account = AccountManager.getInstance().getAccount();
        // Each id is compared only when non-null. Example: puid "42" against account puid "42"
        // opens the own page even if uid differs, while a non-matching puid still falls through to
        // the uid check.
        if ((puid == null && uid == null)||
                (puid != null && Objects.equals(puid, account.getPuid())) ||
                (uid != null && Objects.equals(uid, account.getUid()))) {
            // View my info
            intent = new Intent(context, MyInfoActivity.class);
        } else {
            // View user info
            intent = new Intent(context, PersonalInfoActivity.class);
            // Both extras are always written, even when one of them is null.
            intent.putExtra("puid", puid);
            intent.putExtra("uid", uid);
        }
        return intent;
    }
}
