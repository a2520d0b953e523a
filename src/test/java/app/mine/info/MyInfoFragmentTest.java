/*
 * Opens the logged-in user's own profile, puid 1001, and checks the header counts and texts, post
 * paging with the load-more footer, saving a background URL, and which screen each link starts.
 * The fixture data, waitFor and nextTap come from the ProfileTestSupport base class; tests fill
 * the data before calling open, since open waits on the server's first answer. Started intents are
 * read from the activity's shadow, taking them off its queue in order.
 */
package app.mine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.PariseListActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.MyInfoEditActivity;
import com.elnoren.study.mine.MyInfoViewModel;

import android.arch.lifecycle.ViewModelProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.auth.manager.UserAuthManager;
import app.toolbar.ArgumentKeys;

@RunWith(RobolectricTestRunner.class)
public class MyInfoFragmentTest extends ProfileTestSupport {

    private MyInfoActivity open() throws InterruptedException {
        // PersonalInfoIntents picks the own-profile activity for puid 1001, and open waits until
        // the fans count is shown, meaning the server's profile answer arrived.
        MyInfoActivity activity = Robolectric.buildActivity(MyInfoActivity.class,
                PersonalInfoIntents.createIntent(RuntimeEnvironment.getApplication(), "1001")).setup().get();
        final TextView fans = activity.findViewById(R.id.tv_fans);
        waitFor(() -> fans.getText().length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsCountsSchoolAndDepartmentFromTheServer() throws Exception {
        // CurrentUserAuth(1) is installed before opening so the header is built with that auth
        // state.
        UserAuthManager.getInstance().setCurrentUserAuth(new CurrentUserAuth(1));
        // 12345 followers of 1001 give "1.2万": 12345 / 10000 = 1.2345, one decimal.
        for (int i = 0; i < 12345; i++) {
            data.follows.add("f" + i + ">1001");
        }
        MyInfoActivity activity = open();
        // The unit and department join with " | ", which arrives after the counts, so the test
        // waits for that separator.
        waitFor(() -> text(activity, R.id.tv_unit_dept).contains("|"));

        assertEquals("1.2万", text(activity, R.id.tv_fans));
        assertEquals("0", text(activity, R.id.tv_attention));
        assertEquals("6", text(activity, R.id.tv_great));
        assertEquals("第一中学 | 数学组", text(activity, R.id.tv_unit_dept));
        assertEquals("张三", text(activity, com.fanzhou.R.id.tv_name));
        assertEquals("张三（1001）", text(activity, R.id.left_tv_action_text));
        assertEquals("1001", text(activity, com.fanzhou.R.id.tv_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.data_view).getVisibility());
    }

    @Test
    public void thirteenThousandFansShowAsOnePointThreeWan() throws Exception {
        // 12999 followers give 12999 / 10000 = 1.2999, shown as "1.3万", so the one decimal is
        // rounded, not cut.
        for (int i = 0; i < 12999; i++) {
            data.follows.add("f" + i + ">1001");
        }
        assertEquals("1.3万", text(open(), R.id.tv_fans));
    }

    @Test
    public void postsArePagedWithTheLoadMoreFooter() throws Exception {
        data.addPosts("1001", 22);
        MyInfoActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_note);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // The adapter counts one header and one footer around the rows; the first page shows 20 of
        // the 22 posts.
        assertEquals(1 + 20 + 1, list.getAdapter().getItemCount());

        ((MyInfoFragment) activity.getSupportFragmentManager().getFragments().get(0)).loadMoreListener.onLoadMore();
        // Calling the fragment's load-more listener directly fetches the next page; the footer
        // then shows the no-more text.
        waitFor(() -> list.getAdapter().getItemCount() > 22);
        assertEquals(1 + 25 + 1, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.load_more_footer_no_more),
                ((MyInfoFragment) activity.getSupportFragmentManager().getFragments().get(0))
                        .adapter.getFooterView().textView.getText().toString());
    }

    @Test
    public void editedBackgroundUrlIsReadBackFromPrefs() throws Exception {
        MyInfoActivity activity = open();
        nextTap();
        activity.findViewById(R.id.btn_edit).performClick();
        // The edit screen is started for a result, so it is read from the for-result queue.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MyInfoEditActivity.class.getName(), edit.getComponent().getClassName());

        MyInfoEditActivity editor = Robolectric.buildActivity(MyInfoEditActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.et_background_url)).setText("http://photo.example/bg.png");
        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        // Saving stores the URL in the study_mine preferences under a key ending in the puid, and
        // finishes the editor.
        assertEquals("http://photo.example/bg.png", RuntimeEnvironment.getApplication()
                .getSharedPreferences("study_mine", 0).getString("home_background_url_1001", null));

        // Handing RESULT_OK back to the profile makes its view model read the saved URL again.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        MyInfoViewModel viewModel = ViewModelProviders.of(activity).get(MyInfoViewModel.class);
        waitFor(() -> viewModel.getBackgroundUrl().getValue() != null);
        assertEquals("http://photo.example/bg.png", viewModel.getBackgroundUrl().getValue());
    }

    @Test
    public void linksStartTheScreensThatTheCodeNames() throws Exception {
        MyInfoActivity activity = open();
        nextTap();
        activity.findViewById(R.id.attention_view).performClick();
        Intent follows = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyFollowToFollowMeActivity.class.getName(), follows.getComponent().getClassName());
        // The follow list opens on child 0 and the fans view on child 1 of the same screen.
        assertEquals(0, follows.getIntExtra("displayChild", -1));
        nextTap();
        activity.findViewById(R.id.fans_view).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("displayChild", -1));
        nextTap();
        activity.findViewById(R.id.great_view).performClick();
        assertEquals(PariseListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nextTap();
        activity.findViewById(R.id.tv_me).performClick();
        Bundle args = shadowOf(activity).getNextStartedActivity().getBundleExtra("args");
        assertEquals("1001", args.<com.elnoren.study.account.model.Account>getParcelable("userInfo").getPuid());
        nextTap();
        activity.findViewById(R.id.iv_write_note).performClick();
        Intent note = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(ArgumentKeys.FROM_MY_INFO, note.getIntExtra(ArgumentKeys.KEY_FROM, -1));
        assertNotNull(note.getParcelableExtra("noteBook"));
        nextTap();
        activity.findViewById(R.id.iv_avatar).performClick();
        Intent avatar = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAvatarViewerActivity.class.getName(), avatar.getComponent().getClassName());
        // The avatar viewer gets the account's picture URL with a 1080 by 1080 size query added.
        assertEquals(AccountManager.getInstance().getAccount().getPic() + "?w=1080&h=1080",
                avatar.getBundleExtra("args").getString("imageUrl"));
        nextTap();
        activity.findViewById(R.id.right_action).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing opens a chooser whose wrapped intent carries text that includes the puid.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("1001"));
    }
}
