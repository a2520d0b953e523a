/*
 * Shows one user's profile page: a collapsing header with a blurred background, avatar, counts and
 * a follow button, a contact card, and a paged list of that user's posts. All data lives in a
 * PersonalInfoViewModel scoped to the activity. Each LiveData feeds one observer, and each
 * observer calls an update method that reads the current value back from the view model.
 * onViewCreated must bind every view before onActivityCreated reads the arguments, registers
 * observers and either renders a cached profile or requests one. Once a profile arrives,
 * updateProfileViews starts the other loads, and their results redraw only their own views.
 */
package app.mine.info;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.transition.TransitionManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.mine.DynamicListAdapter;
import com.elnoren.study.mine.LoadMoreFooterView;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.elnoren.study.mine.WindowInsetHelper;
import com.fanzhou.to.TDynamicList;
import com.fanzhou.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import e.e.a.f_2;
import e.e.a.u.j.c_2;
import core.common.library.activity.BaseActivity;
import app.client.base.ui.BaseFragment;
import app.base.ui.bottombar.BottomBarController;
import app.task.BackgroundTask;
import app.base.task.CancelableTask;
import app.base.task.TaskCallback;
import app.task.TaskExecutor;
import app.base.error.ErrorMessages;
import app.core.library.network.ApiResult;
import app.base.util.ImageUrlUtils;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.contact.navigation.PageNavigator;
import app.auth.manager.UserAuthManager;
import app.router.ProfileNavigator;
import common.async.AsyncCallback;
import app.common.util.ActivityUtils;
import app.toolbar.ArgumentKeys;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

@NBSInstrumented
public class PersonalInfoFragment extends BaseFragment {

    /**
     * Argument key for the user's puid; onActivityCreated finishes the activity when neither this
     * nor UID_ARG holds a non-empty value.
     */
    public static final String PUID_ARG = "puid";
    public static final String UID_ARG = "uid";
    /**
     * The back-to-top button shows once the first visible list position is at or past this index.
     */
    public static final int SCROLL_THRESHOLD = 10;
    /**
     * Down-sampling factor handed to Blurry, so the blur runs on a bitmap reduced by this factor
     * rather than at full size.
     */
    public static final int BLUR_SAMPLING = 3;
    public View greatView;
    public TextView greatCountText;
    public Button attentionButton;
    public TextView fansStatusText;
    public Button sendMessageButton;
    public TextView accountFreezeText;
    public TextView blacklistText;
    public CardView contactCard;
    public View unitDeptView;
    public TextView unitDeptText;
    public TextView internalLetterText;
    public View phoneNumberView;
    public TextView phoneNumberText;
    public ProgressBar loadingBar;
    /**
     * Set while a unit request is in flight, so repeated updateUnitInfo or updateProfileViews
     * calls do not start duplicate loads; cleared on any non-loading result.
     */
    public boolean unitRequested;
    public TextView listTipText;
    /**
     * The blur job currently running, if any. A new background cancels it first, so an older,
     * slower blur cannot overwrite a newer image.
     */
    public CancelableTask<Bitmap> blurTask;
    public View listViewLayout;
    /**
     * Guards observeDynamicList so that scroll-triggered load-more and reload calls do not
     * overlap; cleared only on success or error, never while loading.
     */
    public boolean dynamicRequested;
    public RecyclerView dynamicRecyclerView;
    /**
     * Last result code returned for FOLLOW_REQUEST_CODE, exposed through getActivityResultCode.
     */
    public int activityResultCode;
    public DynamicListAdapter dynamicAdapter;
    public NBSTraceUnit traceUnit;
    public LoadMoreFooterView loadMoreFooter;
    public ImageView backToTopButton;
    public View logoutCover;
    public ActionView backAction;
    public PersonalInfoViewModel viewModel;
    public ImageView backgroundView;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;
    public View headerContent;
    public View toolbar;
    public TextView titleView;
    public ActionView leftAction;
    public View leftAvatar;
    /**
     * Toolbar top padding as laid out, captured once in setupWindowInsets so every inset update
     * adds to the original value instead of piling up.
     */
    public int initialPaddingTop;
    public ImageView leftAvatarImage;
    public ImageView leftVerifiedIcon;
    public TextView leftActionText;
    public ActionView rightAction;
    public ActionView rightAction2;
    public ImageView avatarImage;
    public ImageView verifiedIcon;
    public TextView nameText;
    public ImageView sexIcon;
    public StatisUserDataView dataView;
    public TextView deptText;
    public View attentionView;
    public TextView attentionCountText;
    /**
     * Root view bottom padding as laid out; the base to which the bottom inset is added on every
     * update.
     */
    public int initialPaddingBottom;
    public View fansView;
    public TextView fansCountText;
    /**
     * Request code passed to PageNavigator.followUser; onActivityResult only reacts to results
     * carrying this code.
     */
    public static final int FOLLOW_REQUEST_CODE = 0xffe0;

    /**
     * Cross-fades the expanded header and the collapsed toolbar identity. The fraction is the
     * offset over the scroll range (bar height minus minimum height). For example, with a 600 px
     * bar, a 200 px minimum and offset -100, the fraction is 0.25: the title and header sit at
     * 0.75 alpha and the small avatar at 0.25. At full collapse (offset -400) the header becomes
     * INVISIBLE so it no longer takes touches.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // The footer's visibility depends on how much of the list is on screen, which changes
            // as the bar collapses.
            loadMoreFooter.updateVisibility();
            int offset = Math.abs(verticalOffset);
            float alphaFraction = offset / (float) (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());

            titleView.setAlpha(1f - alphaFraction);
            headerContent.setAlpha(1f - alphaFraction);

            // Exact float compares work at the two ends only because the fraction is exactly 0 at
            // rest and exactly 1 at full collapse.
            if (1f - alphaFraction == 0) {
                titleView.setVisibility(View.INVISIBLE);
                headerContent.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                headerContent.setVisibility(View.VISIBLE);
            }

            leftAvatar.setAlpha(alphaFraction);
            leftActionText.setAlpha(alphaFraction);

            if (alphaFraction == 0) {
                leftAvatar.setVisibility(View.INVISIBLE);
                leftActionText.setVisibility(View.INVISIBLE);
            } else {
                leftAvatar.setVisibility(View.VISIBLE);
                leftActionText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One listener serves every clickable view; it dispatches on view id. The isFastClick check
     * drops rapid repeat taps before any dispatch, and each early return still closes the tracing
     * bracket opened on entry.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (StringUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            int id = v.getId();
            // Both the toolbar's left action and the separate back action (used on the logout
            // cover) go back.
            if (id == R.id.left_action || id == R.id.action_back) {
                getActivity().onBackPressed();
            } else if (id == R.id.right_action) {
                shareProfile();
            } else if (id == R.id.right_action2) {
                openMenu();
            } else if (id == R.id.iv_avatar) {
                openAvatarViewer();
            } else if (id == R.id.unit_dept_view) {
                openUnitFragment();
            } else if (id == R.id.tv_internal_letter) {
                openProfileEditor();
            } else if (id == R.id.phone_number_view) {
                showCallDialog();
            } else if (id == R.id.attention_view) {
                // The attention and fans entries only refresh statistics through the view model,
                // and do nothing until a profile is loaded.
                loadAttentionList();
            } else if (id == R.id.fans_view) {
                loadFansList();
            } else if (id == R.id.great_view) {
                loadPraiseList();
            } else if (id == R.id.btn_attention) {
                toggleAttention();
            } else if (id == R.id.btn_send_message) {
                startChat();
            } else if (id == R.id.iv_back_to_top) {
                scrollToTop();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Only the phone row consumes a long press. Returning true there stops the normal click from
     * also opening the call dialog. Every other view returns false.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (v == phoneNumberView) {
                showCopyPopup();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return false;
        }
    };

    /**
     * The footer calls this when the list nears its end; the dynamicRequested guard makes extra
     * calls while a page is loading harmless.
     */
    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            observeDynamicList();
        }
    };

    /**
     * Callbacks used by DynamicListBinder to show the shared loading bar and to restart the list
     * from its first page.
     */
    public DynamicListBinder.Callback adapterListener = new DynamicListBinder.Callback() {
        @Override
        public void setLoadingVisibility(int visibility) {
            loadingBar.setVisibility(visibility);
        }

        @Override
        public void reload() {
            // Resets the paging state to its starting values (type 0, cursor -1) before clearing
            // rows, so the next request asks for the first page rather than continuing from the
            // old cursor.
            viewModel.setListType(0);
            viewModel.setCursor(-1L);
            dynamicAdapter.clearData();
            observeDynamicList();
        }
    };

    /**
     * Decides on the back-to-top button only when the scroll state changes, not on every scrolled
     * pixel. The cast assumes the LinearLayoutManager set in onViewCreated.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = manager.findFirstVisibleItemPosition();
            if (firstPosition >= SCROLL_THRESHOLD) {
                backToTopButton.setVisibility(View.VISIBLE);
            } else {
                backToTopButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Sex 1 selects the male icon and 0 the female icon; any other value hides the icon. Expects a
     * non-null profile.
     */
    private void updateSexIcon() {
        int sex = viewModel.getProfileLiveData().getValue().getSex();
        if (sex == 1) {
            sexIcon.setImageResource(R.drawable.ic_sex_male);
            sexIcon.setVisibility(View.VISIBLE);
        } else if (sex == 0) {
            sexIcon.setImageResource(R.drawable.ic_sex_female);
            sexIcon.setVisibility(View.VISIBLE);
        } else {
            sexIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the light-status-bar flag so status icons draw light over the dark blurred header;
     * updateProfileViews sets it again for the logout cover. Both base paddings are read here,
     * before any inset is applied.
     */
    private void setupWindowInsets() {
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initialPaddingTop = toolbar.getPaddingTop();
        initialPaddingBottom = getView().getPaddingBottom();
        if (getActivity() instanceof WindowInsetProvider) {
            WindowInsetHelper helper = ((WindowInsetProvider) getActivity()).getInsetHelper();
            // Insets can change after this fragment is detached; the isAdded check prevents
            // touching views that are gone.
            helper.bindListener(this, new WindowInsetListener() {
                @Override
                public void onInsetsChanged(WindowInsetHelper helper) {
                    if (!isAdded()) {
                        return;
                    }
                    applyWindowInsets(helper);
                }
            });

            // Applied once right away, because the listener may not fire until the next inset
            // change.
            applyWindowInsets(helper);
        }
    }

    /**
     * The title shows the puid only in debug builds or when the view model reports a teacher;
     * otherwise it is set to null and stays blank. Before the profile loads, the puid taken from
     * the arguments stands in.
     */
    private void updateTitle() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        String fid;
        if (profile != null) {
            if (StudyBuildConfig.DEBUG || viewModel.isTeacher()) {
                fid = profile.getPuid();
            } else {
                fid = null;
            }
        } else {
            if (StudyBuildConfig.DEBUG || viewModel.isTeacher()) {
                fid = viewModel.getFid();
            } else {
                fid = null;
            }
        }
        titleView.setText(fid);
    }

    /**
     * Fills the unit and department row of the contact card. The teacher branch uses the profile's
     * school name and fid. Otherwise it uses the first configured unit item and starts a unit load
     * when none is cached. The row becomes tappable, with an arrow, only when more than one unit
     * item exists. Every branch ends in updateContactCardLayout, because row visibility drives the
     * card's size and its offset.
     */
    private void updateUnitInfo() {
        // Animates the card's size change as rows appear or hide.
        TransitionManager.beginDelayedTransition(contactCard);
        if (viewModel.isTeacher()) {
            UserProfile profile = viewModel.getProfileLiveData().getValue();
            String schoolname = profile.getSchoolname();
            // No school name hides both the unit row and the internal-letter entry, so the card
            // may collapse entirely.
            if (StringUtils.isEmpty(schoolname)) {
                unitDeptView.setVisibility(View.GONE);
                internalLetterText.setVisibility(View.GONE);
            } else {
                List<DeptDesc> deptDesc = profile.getDeptDesc();
                // A null department list is swapped for an empty one so findDept always receives a
                // list.
                if (deptDesc == null) {
                    deptDesc = new ArrayList<>();
                }
                DeptDesc desc = viewModel.findDept(profile.getFid(), deptDesc);
                StringBuilder text = new StringBuilder();
                text.append(schoolname);
                // Department text is appended as "School | Dept" only when a matching non-empty
                // description exists.
                if (desc != null && !StringUtils.isEmpty(desc.getDeptDesc())) {
                    text.append(" | ").append(desc.getDeptDesc());
                }
                unitDeptText.setText(text.toString());
                unitDeptText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The teacher branch never offers the unit list, so any click listener left by the
                // other branch is removed.
                unitDeptView.setOnClickListener(null);
                unitDeptView.setVisibility(View.VISIBLE);
                internalLetterText.setVisibility(View.VISIBLE);
            }
            updateContactCardLayout();
            return;
        }

        UserUnit userUnit = viewModel.getUnitLiveData().getValue();
        if (userUnit == null) {
            unitDeptView.setVisibility(View.GONE);
            internalLetterText.setVisibility(View.GONE);
            updateContactCardLayout();
            // Rows stay hidden until the unit arrives; observeUnits posts it to the unit LiveData,
            // whose observer calls back into this method.
            observeUnits();
            return;
        }

        List<UserUnitClass> unitClasses = viewModel.getUnitClassesLiveData().getValue();
        // Unit classes load lazily on first need; their observer also calls back here.
        if (unitClasses == null) {
            viewModel.loadUnitClasses();
        }

        List<UserUnitItem> itemList = viewModel.getUnitConfigItems();
        UserUnitItem target = null;
        // Only the first item is shown, and only when it has a non-empty name; otherwise the row
        // is hidden.
        if (itemList != null && !itemList.isEmpty()) {
            target = itemList.get(0);
            if (target != null) {
                String name = target.getName();
                if (StringUtils.isEmpty(name)) {
                    target = null;
                }
            }
        }
        if (target == null) {
            unitDeptView.setVisibility(View.GONE);
            internalLetterText.setVisibility(View.GONE);
        } else {
            UserProfile profile = viewModel.getProfileLiveData().getValue();

            List<DeptDesc> deptDesc = profile.getDeptDesc();
            if (deptDesc == null) {
                deptDesc = new ArrayList<>();
            }
            // findDept takes a string key, so the numeric fid is turned into text with + "".
            DeptDesc desc = viewModel.findDept(target.getFid() + "", deptDesc);
            StringBuilder text = new StringBuilder();
            text.append(target.getName());
            if (desc != null && !StringUtils.isEmpty(desc.getDeptDesc())) {
                text.append(" | ").append(desc.getDeptDesc());
            }
            unitDeptText.setText(text.toString());
            if (itemList.size() > 1) {
                unitDeptText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_12dp, 0);
                unitDeptView.setOnClickListener(clickListener);
            } else {
                unitDeptText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                unitDeptView.setOnClickListener(null);
            }
            unitDeptView.setVisibility(View.VISIBLE);
            internalLetterText.setVisibility(View.VISIBLE);
        }
        updateContactCardLayout();
    }

    /**
     * Shows both verified badges only when the profile's fid parses to a positive integer. Empty
     * or non-numeric values, and values zero or below, hide them.
     */
    private void updateVerifiedIcons() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        String fid = profile.getFid();
        int realnameVerified = 0;
        if (!StringUtils.isEmpty(fid)) {
            try {
                realnameVerified = Integer.parseInt(fid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (realnameVerified > 0) {
            verifiedIcon.setVisibility(View.VISIBLE);
            leftVerifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
            leftVerifiedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Places the loading bar and the empty-list tip 20% of the list's height below its top: half
     * the height minus 30%. For example, a 1000 px list gives a top margin of 500 - 300 = 200 px.
     */
    private void adjustListTipPosition() {
        Rect rect = new Rect();
        dynamicRecyclerView.getDrawingRect(rect);
        int top = (int) (rect.height() / 2 - rect.height() * 0.3f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) loadingBar.getLayoutParams();
        params.topMargin = top;
        loadingBar.setLayoutParams(params);
        params = (ViewGroup.MarginLayoutParams) listTipText.getLayoutParams();
        params.topMargin = top;
        listTipText.setLayoutParams(params);
    }

    private void shareProfile() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile != null) {
            ProfileNavigator.getInstance().share(getContext(), profile);
        }
    }

    /**
     * Hides the card when all three rows are GONE. Otherwise it measures the card and pulls it up
     * by half its height, so it straddles the header's lower edge. The header's bottom padding
     * then reserves that overlap plus 10dp. For example, a 120 px card gets a -60 px top margin
     * and the header 60 px plus 10dp of padding. With no card, the 15dp default still leaves a
     * gap.
     */
    private void updateContactCardLayout() {
        int toOffset = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        if (unitDeptView.getVisibility() == View.GONE && internalLetterText.getVisibility() == View.GONE
                && phoneNumberView.getVisibility() == View.GONE) {
            contactCard.setVisibility(View.GONE);
        } else {
            contactCard.setVisibility(View.VISIBLE);

            // Measured with UNSPECIFIED specs so the height is known now, before the next layout
            // pass, right after visibility changes.
            contactCard.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = contactCard.getMeasuredHeight();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contactCard.getLayoutParams();
            layoutParams.topMargin = -height / 2;
            contactCard.setLayoutParams(layoutParams);
            toOffset = layoutParams.topMargin;
        }
        int bottomSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        headerContent.setPadding(headerContent.getPaddingLeft(), headerContent.getPaddingTop(), headerContent.getPaddingRight(), -toOffset + bottomSpace);
    }

    /**
     * Asks for confirmation before dialing; the dialog is not cancelable, so only its two buttons
     * close it. Does nothing without a loaded profile or a non-empty phone.
     */
    private void showCallDialog() {
        if (viewModel.getProfileLiveData().getValue() == null) {
            return;
        }
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        String phone = null;
        if (profile != null) {
            phone = profile.getPhone();
        }
        if (StringUtils.isEmpty(phone)) {
            return;
        }

        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(String.format(getString(R.string.cx_permission_prompt_whether_to_call_phone), phone));
        dialog.setPositiveButton(R.string.cx_permission_prompt_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialPhone();
                    }
                }).setNegativeButton(R.string.cx_permission_prompt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Needs both the profile and a known follow state. If the state has not loaded yet, the tap
     * only requests it and the user must tap again. Otherwise it opens the follow or unfollow page
     * with the inverse of isFollower, and the outcome returns through onActivityResult.
     */
    private void toggleAttention() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile == null) {
            return;
        }
        AttentionState state = viewModel.getAttentionStateLiveData().getValue();
        if (state == null) {
            if (viewModel.getProfileLiveData().getValue() != null) {
                viewModel.loadAttentionState();
            }
            return;
        }
        boolean flag = !state.isFollower();
        PageNavigator.followUser(getActivity(), profile, flag, FOLLOW_REQUEST_CODE);
    }

    /**
     * Refreshes the statistics that feed the attention and fans counters; no navigation happens
     * here.
     */
    private void loadAttentionList() {
        if (viewModel.getProfileLiveData().getValue() == null) {
            return;
        }
        viewModel.loadStatistic();
    }

    private void scrollToTop() {
        dynamicRecyclerView.scrollToPosition(0);
    }

    /**
     * Puts the phone number on the clipboard as plain text with a null label, then shows a
     * confirmation toast. Reached only from the copy popup, which exists only while the phone row
     * is visible.
     */
    private void copyPhone() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        String phone = profile.getPhone();
        ClipboardManager manager = (ClipboardManager) getContext().getApplicationContext().getSystemService
                (Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, phone));
        ToastUtils.show(getContext(), R.string.copy_success);
    }

    /**
     * ACTION_DIAL only fills in the dialer, so no call permission is needed. resolveActivity skips
     * the start when no app can handle it, which would otherwise throw. NEW_TASK lets the dialer
     * open in its own task.
     */
    private void dialPhone() {
        String phoneNumber = null;
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile != null) {
            phoneNumber = profile.getPhone();
        }
        if (StringUtils.isEmpty(phoneNumber)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    private void loadFansList() {
        if (viewModel.getProfileLiveData().getValue() == null) {
            return;
        }
        viewModel.loadStatistic();
    }

    /**
     * Loads one page of posts and appends it. A loading state shows the spinner only when the list
     * is still empty, so paging does not cover visible rows. On success the response's update time
     * and id become the next page's cursor and type. Only rows that addUniqueItems accepted are
     * announced, which keeps duplicates across pages out. Errors stop the footer spinner so the
     * user can retry by scrolling.
     */
    private void observeDynamicList() {
        if (dynamicRequested) {
            return;
        }
        dynamicRequested = true;
        viewModel.loadDynamics().observe(this, new Observer<ApiResult<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TDataDynamicList<DynamicDataInfo>> result) {
                if (result.isLoading()) {
                    if (dynamicAdapter.getDataSize() == 0) {
                        loadingBar.setVisibility(View.VISIBLE);
                        listTipText.setVisibility(View.GONE);
                    }
                    return;
                }
                if (result.isSuccess()) {
                    dynamicRequested = false;
                    loadingBar.setVisibility(View.GONE);
                    TDataDynamicList<DynamicDataInfo> resp = result.data;
                    // A result other than 1 still clears the loading flag and spinner but adds no
                    // rows and leaves the tip unchanged.
                    if (resp.getResult() == 1) {
                        TDynamicList<DynamicDataInfo> list = resp.getData();
                        long cursor = list.getIndex_updateTime();
                        int type = list.getIndex_Id();
                        viewModel.setCursor(cursor);
                        viewModel.setListType(type);
                        int startPosition = dynamicAdapter.getDataSize();
                        // Positions in the adapter include headers, so new rows start at header
                        // count plus existing data. With 1 header, 0 rows and 10 new items, the
                        // insert starts at position 1.
                        int insertCount = dynamicAdapter.getHeaderCount() + startPosition;
                        int realCount = dynamicAdapter.addUniqueItems(list.getList());
                        // On the first page the footer appears together with the data, so it is
                        // included in the inserted range; later pages leave the footer in place.
                        if (startPosition <= 0) {
                            realCount += dynamicAdapter.getFooterCount();
                        }
                        dynamicAdapter.notifyItemRangeInserted(insertCount, realCount);
                        showListTip(resp.getMsg());
                    }
                } else if (result.isError()) {
                    dynamicRequested = false;
                    loadingBar.setVisibility(View.GONE);
                    dynamicAdapter.getFooterView().finishLoading().updateText();
                }
            }
        });
    }

    /**
     * Refreshes the praise total that feeds the great counter.
     */
    private void loadPraiseList() {
        if (viewModel.getProfileLiveData().getValue() == null) {
            return;
        }
        viewModel.loadStatisticCount();
    }


    /**
     * Fetches the profile from the server. Success with result 1 and a non-null profile stores it
     * in the profile LiveData, and observeUserProfile renders it. Any other outcome only shows a
     * toast. While loading, placeholder text appears only if the name is still empty, so a shown
     * name is not replaced.
     */
    private void observeProfile() {
        viewModel.loadProfile().observe(this, new Observer<ApiResult<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TMsg<UserProfile>> result) {
                if (result.isLoading()) {
                    if (StringUtils.isEmpty(nameText.getText())) {
                        nameText.setText(R.string.loading);
                    }

                    return;
                }
                if (result.isSuccess()) {
                    TMsg<UserProfile> msgResult = result.data;
                    if (msgResult == null) {
                        ToastUtils.show(getContext(), ErrorMessages.getMessage(new ApiDataEmptyException()));
                        return;
                    }
                    if (msgResult.getResult() == 1) {
                        UserProfile profile = msgResult.getMsg();
                        if (profile != null) {
                            viewModel.getProfileLiveData().setValue(profile);
                        }
                    } else {
                        ToastUtils.show(getContext(), msgResult.getErrorMsg());
                    }
                } else if (result.isError()) {
                    ToastUtils.show(getContext(), ErrorMessages.getMessage(result.error));
                }
            }
        });
    }

    /**
     * Loads the user's units once per in-flight request. A successful body becomes a UserUnit with
     * non-null lists before being posted, so updateUnitInfo reads it without null checks.
     * postValue delivers it on the main thread later, not in this call.
     */
    private void observeUnits() {
        if (unitRequested) {
            return;
        }
        unitRequested = true;

        viewModel.loadUnit().observe(this, new Observer<ApiResult<ResponseResult<UserUnit>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<ResponseResult<UserUnit>> result) {

                if (!result.isLoading()) {
                    unitRequested = false;
                }
                if (result.isSuccess()) {
                    ResponseResult<UserUnit> response = result.data;
                    if (response != null && response.getResult() == 1) {
                        UserUnit unit = response.getData();
                        if (unit == null) {
                            unit = new UserUnit();
                        }
                        if (unit.getFidList() == null) {
                            unit.setFidList(new ArrayList<>());
                        }
                        if (unit.getConfigList() == null) {
                            unit.setConfigList(new ArrayList<>());
                        }
                        viewModel.getUnitLiveData().postValue(unit);
                    }
                }
            }
        });
    }

    /**
     * Each observer below only forwards to an update method that reads the current LiveData value
     * itself, so updates may also be called directly without waiting for a change.
     */
    private void observeAttention() {
        viewModel.getAttentionStateLiveData().observe(this, new Observer<AttentionState>() {
            @Override
            public void onChanged(@Nullable AttentionState attentionState) {
                updateAttentionButton();
            }
        });
    }

    /**
     * The nickname LiveData carries the background image URL; any change, including null, reloads
     * the background.
     */
    private void observeBackgroundUrl() {
        viewModel.getNickname().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                loadBackgroundImage();
            }
        });
    }

    private void observeFlower() {
        viewModel.getFlowerLiveData().observe(this, new Observer<UserFlower>() {
            @Override
            public void onChanged(@Nullable UserFlower userFlower) {
                updateDataView();
            }
        });
    }

    /**
     * A null profile is ignored, so clearing the value does not wipe what is shown.
     */
    private void observeUserProfile() {
        viewModel.getProfileLiveData().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile profile) {
                if (profile == null) {
                    return;
                }
                updateProfileViews();
            }
        });
    }

    private void observePraiseCount() {
        viewModel.getStatisticCountLiveData().observe(this, new Observer<StatisticCount>() {
            @Override
            public void onChanged(@Nullable StatisticCount statisticCount) {
                updatePraiseCount();
            }
        });
    }

    /**
     * Unit classes and the unit itself both redraw the same unit row.
     */
    private void observeUnitClasses() {
        viewModel.getUnitClassesLiveData().observe(this, new Observer<List<UserUnitClass>>() {
            @Override
            public void onChanged(@Nullable List<UserUnitClass> userUnitClasses) {
                updateUnitInfo();
            }
        });
    }

    private void observeUserUnit() {
        viewModel.getUnitLiveData().observe(this, new Observer<UserUnit>() {
            @Override
            public void onChanged(@Nullable UserUnit userUnit) {
                updateUnitInfo();
            }
        });
    }

    private void observeUserStatistic() {
        viewModel.getStatisticLiveData().observe(this, new Observer<UserStatistic>() {
            @Override
            public void onChanged(@Nullable UserStatistic userStatistic) {
                updateStatisticCounts();
            }
        });
    }

    /**
     * Pushes the unit list over this page in the shared container and hides the bottom bar, which
     * is only reachable through a BaseActivity. The exit animation runs when popping back.
     */
    private void openUnitFragment() {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(com.fanzhou.R.anim.cl_activity_slide_in_right, 0, 0,
                        com.fanzhou.R.anim.cl_activity_slide_out_right)
                .add(com.fanzhou.R.id.fragment_container, UnitListFragment.newInstance())
                .addToBackStack(UnitListFragment.class.getName())
                .commit();
        if (getActivity() instanceof BaseActivity) {
            BottomBarController bottomBarController = BottomBarController.getInstance((BaseActivity) getActivity());
            bottomBarController.setVisible(false);
        }
    }

    /**
     * Opens the detail page the same way as the unit list, but only once a profile exists.
     */
    private void openMenu() {
        if (viewModel.getProfileLiveData().getValue() == null) {
            return;
        }
        getFragmentManager().beginTransaction()
                .setCustomAnimations(com.fanzhou.R.anim.cl_activity_slide_in_right, 0, 0,
                        com.fanzhou.R.anim.cl_activity_slide_out_right)
                .add(com.fanzhou.R.id.fragment_container, PersonalDetailFragment.newInstance())
                .addToBackStack(PersonalDetailFragment.class.getName())
                .commit();
        if (getActivity() instanceof BaseActivity) {
            BottomBarController bottomBarController = BottomBarController.getInstance((BaseActivity) getActivity());
            bottomBarController.setVisible(false);
        }
    }

    /**
     * Builds a small "Copy" bubble by hand and shows it above the phone number. The offset centers
     * it horizontally and lifts it by the text's height plus its own plus 3dp. For example, a 300
     * px text and a 100 px bubble give xoff 100; a 40 px text and a 30 px bubble give yoff -70 px
     * minus 3dp.
     */
    private void showCopyPopup() {
        FrameLayout container = new FrameLayout(getContext());
        container.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_popupwindow_background));

        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(12f);
        text.setText(android.R.string.copy);
        int hPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        text.setPadding(hPadding, 0, hPadding, 0);
        container.addView(text);

        final PopupWindow popup = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A PopupWindow needs a background drawable to close on outside touch on older platform
        // releases; a transparent one keeps the bubble's own look.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // The popup's content has not been laid out yet, so it is measured here to get the size
        // the offsets need.
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = container.getMeasuredWidth();
        int height = container.getMeasuredHeight();

        phoneNumberText.getWidth();
        int xoff = (phoneNumberText.getWidth() - width) / 2;
        int bottomSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        int yoff = -(phoneNumberText.getHeight() + height) - bottomSpace;
        popup.showAsDropDown(phoneNumberText, xoff, yoff);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                copyPhone();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Opens the avatar viewer with a 1080 x 1080 image URL. The "imageUrl" string travels inside a
     * bundle stored under "args", which the viewer is expected to read. Putting the string in
     * after the bundle is attached still works, because the intent holds the same bundle object.
     */
    private void openAvatarViewer() {
        if (viewModel.getProfileLiveData().getValue() == null) {
            return;
        }
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        String pic = null;
        if (profile != null) {
            pic = profile.getPic();
        }
        if (StringUtils.isEmpty(pic)) {
            return;
        }
        String imageUrl = buildImageUrl(pic, 1080, 1080);
        Intent intent = new Intent(getContext(), UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("args", bundle);
        bundle.putString("imageUrl", imageUrl);
        startActivity(intent);
    }

    /**
     * Opens the profile editor with a selection object converted from the loaded profile.
     */
    private void openProfileEditor() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile == null) {
            return;
        }
        PageNavigator.openProfileEditor(PersonalInfoFragment.this, PersonalInfoViewModel.toSelPersonInfo(profile));
    }

    /**
     * An argument type of TYPE_CLOSE means tapping send only closes the activity. A user with a
     * uid gets a chat, after sharing the course first when the page came from a chat course.
     * Without a uid, sharePerson runs instead, and the button stays disabled while it runs to
     * block double sends. Its callbacks check isAdded because they can arrive after the fragment
     * is gone.
     */
    private void startChat() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile == null) {
            return;
        }
        int type = getArguments().getInt(ArgumentKeys.KEY_TYPE);
        if (type == ArgumentKeys.TYPE_CLOSE) {
            getActivity().finish();
            return;
        }
        if (!StringUtils.isEmpty(profile.getUid())) {
            int source = getArguments().getInt(ArgumentKeys.KEY_SOURCE);
            if (source == ArgumentKeys.SOURCE_CHAT_COURSE) {
                ChatCourseInfo courseInfo = getArguments().getParcelable("clazzData");
                viewModel.shareCourse(courseInfo);
            }

            PageNavigator.openChat(getContext(), profile);

        } else {
            viewModel.sharePerson(getActivity(), new AsyncCallback() {
                @Override
                public void onPreExecute() {
                    if (!isAdded()) {
                        return;
                    }
                    sendMessageButton.setEnabled(false);
                }

                @Override
                public void onPostExecute(Object result) {
                    if (!isAdded()) {
                        return;
                    }
                    sendMessageButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Sign_ban 1 shows the frozen-account notice; any other value hides it.
     */
    private void updateSignBanVisibility() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile.getSign_ban() == 1) {
            accountFreezeText.setVisibility(View.VISIBLE);
        } else {
            accountFreezeText.setVisibility(View.GONE);
        }
    }

    /**
     * IsShield 1 shows the blacklist notice.
     */
    private void updateShieldVisibility() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile.getIsShield() == 1) {
            blacklistText.setVisibility(View.VISIBLE);
        } else {
            blacklistText.setVisibility(View.GONE);
        }
    }

    /**
     * Counts of 10000 or more are shown in units of ten thousand, truncated to one decimal. For
     * example, 12345 becomes 1.2345 and then 1.2, shown as "1.2万"; 9999 stays "9999". The text is
     * replaced and faded in only when it differs from what is shown, so a refresh with the same
     * count does not flash.
     */
    private void updateStatisticCounts() {
        UserStatistic statistic = viewModel.getStatisticLiveData().getValue();
        if (statistic == null) {
            return;
        }
        long attentionCount = statistic.getNum16();
        String attentionText = attentionCount + "";
        if (attentionCount >= 10000) {
            BigDecimal count = BigDecimal.valueOf(attentionCount).movePointLeft(4);
            attentionText = count.setScale(1, BigDecimal.ROUND_DOWN).floatValue() + "万";
        }
        if (!Objects.equals(attentionText, attentionCountText.getText().toString())) {
            attentionCountText.setText(attentionText);
            animateFadeIn(attentionCountText);
        }

        long fansCount = statistic.getNum17();
        String fansText = fansCount + "";
        if (fansCount >= 10000) {
            BigDecimal count = BigDecimal.valueOf(fansCount).movePointLeft(4);
            fansText = count.setScale(1, BigDecimal.ROUND_DOWN).floatValue() + "万";
        }
        if (!Objects.equals(fansText, fansCountText.getText().toString())) {
            fansCountText.setText(fansText);
            animateFadeIn(fansCountText);
        }
    }

    /**
     * Three states: mutual follow, following only, and not following. Only the last shows the plus
     * icon, the solid background and, when the other user follows back, the fans hint. The button
     * stays GONE until a state arrives, and the send button is recomputed because its visibility
     * depends on the same state.
     */
    private void updateAttentionButton() {
        AttentionState state = viewModel.getAttentionStateLiveData().getValue();
        if (state == null) {
            return;
        }
        boolean isFollower = state.isFollower();
        boolean isFollowed = state.isFollowed();
        if (isFollower && isFollowed) {
            attentionButton.setText(R.string.personal_info_mutual_attention);
            int textColor = 0xbbffffff;
            attentionButton.setTextColor(textColor);
            attentionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            attentionButton.setBackgroundResource(R.drawable.personal_info_btn_attention2);

            fansStatusText.setVisibility(View.GONE);
        } else if (isFollower) {
            attentionButton.setText(R.string.personal_info_followed);
            attentionButton.setTextColor(0xbbffffff);
            attentionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            attentionButton.setBackgroundResource(R.drawable.personal_info_btn_attention2);

            fansStatusText.setVisibility(View.GONE);
        } else {
            attentionButton.setText(R.string.personal_info_attention);
            attentionButton.setTextColor(0xffffffff);
            attentionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus_12dp, 0, 0, 0);
            attentionButton.setBackgroundResource(R.drawable.personal_info_btn_attention);

            fansStatusText.setVisibility(isFollowed ? View.VISIBLE : View.GONE);
        }
        attentionButton.setVisibility(View.VISIBLE);
        updateSendMessageButton();
    }

    /**
     * With no picture, both avatars get the default drawable through f_2; otherwise both load a
     * URL sized to the large avatar. When the background URL is still null, setting null again
     * fires the background observer, so the blurred background is built from the avatar.
     */
    private void loadAvatar() {
        String pic = viewModel.getProfileLiveData().getValue().getPic();
        Integer avatarRes = R.drawable.ic_avatar_75dp;
        if (StringUtils.isEmpty(pic)) {
            f_2.a(this).a(avatarRes).a(avatarImage);
            f_2.a(this).a(avatarRes).a(leftAvatarImage);
        } else {
            pic = buildImageUrl(pic, avatarImage.getWidth(), avatarImage.getHeight());
            ActivityUtils.loadImage(getContext(), pic, avatarImage, R.drawable.ic_avatar_75dp);
            ActivityUtils.loadImage(getContext(), pic, leftAvatarImage, R.drawable.ic_avatar_75dp);
            if (viewModel.getNickname().getValue() == null) {
                viewModel.getNickname().setValue(null);
            }
        }
    }

    /**
     * A missing praise count shows as 0, using the same ten-thousand formatting as the other
     * counters.
     */
    private void updatePraiseCount() {
        long praiseCount = 0;
        StatisticCount statisticCount = viewModel.getStatisticCountLiveData().getValue();
        if (statisticCount != null) {
            praiseCount = statisticCount.getTotalPraiseCount();
        }
        String countText = praiseCount + "";
        if (praiseCount >= 10000) {
            BigDecimal count = BigDecimal.valueOf(praiseCount).movePointLeft(4);
            countText = count.setScale(1, BigDecimal.ROUND_DOWN).floatValue() + "万";
        }
        if (!Objects.equals(countText, greatCountText.getText().toString())) {
            greatCountText.setText(countText);
            animateFadeIn(greatCountText);
        }
    }

    /**
     * A non-null nickname value is used directly as a 1080-wide thumbnail background. Otherwise
     * the avatar, or the default avatar drawable when there is no picture, is loaded as a bitmap
     * and blurred. The c_2 target passes each non-null bitmap on to the blur step.
     */
    private void loadBackgroundImage() {
        String url = viewModel.getNickname().getValue();
        if (url != null) {
            if (blurTask != null) {
                blurTask.cancel();
                blurTask = null;
            }
            url = ImageUrlUtils.getThumbnailUrl(url, 1080);
            ActivityUtils.loadImage(getContext(), url, backgroundView);
        } else {
            url = viewModel.getProfileLiveData().getValue().getPic();
            if (StringUtils.isEmpty(url)) {
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
                showBlurredBackground(bitmap);
            } else {
                url = buildImageUrl(url, 1080, 1080);
                f_2.a(this).b().load(url).b(new c_2(backgroundView) {
                    @Override
                    public void a(Bitmap resource) {
                        super.a(resource);
                        if (resource != null) {
                            showBlurredBackground(resource);
                        }
                    }
                });
            }
        }
    }

    /**
     * The department line hides when empty.
     */
    private void updateDeptText() {
        String hispsite = viewModel.getProfileLiveData().getValue().getDept();
        deptText.setText(viewModel.getProfileLiveData().getValue().getDept());
        if (!StringUtils.isEmpty(hispsite)) {
            deptText.setVisibility(View.VISIBLE);
        } else {
            deptText.setVisibility(View.GONE);
        }
    }

    /**
     * The header shows the plain name, while the collapsed toolbar shows the name plus the puid in
     * full-width parentheses. The puid is added only in debug builds or when the current user's
     * role is 1, 2 or 5. A null auth leaves only the debug case.
     */
    private void updateNameText() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();

        String name = profile.getName();
        nameText.setText(name);

        String puid = "";
        if (StudyBuildConfig.DEBUG) {
            puid = profile.getPuid();
        }
        CurrentUserAuth auth = UserAuthManager.getInstance().getCurrentAuth();
        if (auth != null) {
            int role = auth.getRole();
            if (role == 1 || role == 2 || role == 5) {
                puid = profile.getPuid();
            }
        }
        if (!StringUtils.isEmpty(puid)) {
            puid = "（" + puid + "）";
        }
        leftActionText.setText(name + puid);
    }

    /**
     * The flower view shows only when a flower record exists and getDisplayState returns non-zero
     * for its count and an Account rebuilt from the profile's fields.
     */
    private void updateDataView() {
        UserFlower flower = viewModel.getFlowerLiveData().getValue();
        if (flower == null) {
            dataView.setVisibility(View.GONE);
        } else {
            UserProfile profile = viewModel.getProfileLiveData().getValue();
            Account account = new Account();
            account.setUid(profile.getUid());
            account.setName(profile.getName());
            account.setSex(profile.getSex());
            account.setPic(profile.getPic());
            account.setFid(profile.getFid());
            account.setDept(profile.getDept());
            account.setRights((int) profile.getRights());
            account.setEmail(profile.getEmail());
            account.setPhone(profile.getPhone());
            account.setPuid(profile.getPuid());
            if (dataView.getDisplayState(flower.getCount(), account) == 0) {
                dataView.setVisibility(View.GONE);
            } else {
                dataView.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getActivityResultCode() {
        return activityResultCode;
    }

    /**
     * Result code 0 means the follow page was cancelled, so the state stays unchanged. Any other
     * code flips isFollower locally and sets the LiveData again, so the button redraws without a
     * network call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOLLOW_REQUEST_CODE) {
            activityResultCode = resultCode;
            if (resultCode == 0) {
                return;
            }
            AttentionState attentionState = viewModel.getAttentionStateLiveData().getValue();
            if (attentionState != null) {
                boolean follower = attentionState.isFollower();
                attentionState.setFollower(!follower);
                viewModel.getAttentionStateLiveData().setValue(attentionState);
            }
        }
    }

    /**
     * Insets and the initial card layout come first because they depend only on views bound in
     * onViewCreated. The page cannot work without a puid or a uid, so it finishes the activity
     * when both are empty. Observers are registered before any load, so no result is missed. A
     * profile already held by the activity-scoped view model is rendered straight away instead of
     * being fetched again.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupWindowInsets();

        updateContactCardLayout();

        Bundle bundle = getArguments();
        String puid = null;
        String uid = null;
        if (bundle != null) {
            puid = bundle.getString(PUID_ARG);
            uid = bundle.getString(UID_ARG);
        }
        if (StringUtils.isEmpty(puid) && StringUtils.isEmpty(uid)) {
            getActivity().finish();
            return;
        }

        viewModel.setFid(puid);
        viewModel.setUid(uid);

        updateTitle();
        observeUserProfile();
        observeUserUnit();
        observeUnitClasses();
        observeBackgroundUrl();
        observeFlower();
        observeUserStatistic();
        observePraiseCount();
        observeAttention();

        if (viewModel.getProfileLiveData().getValue() != null) {
            updateProfileViews();
        } else {
            observeProfile();
        }
    }

    /**
     * The tracing begin and end calls bracket inflation; the view is returned unchanged.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(PersonalInfoFragment.class.getName(),"com.elnoren.study.mine.PersonalInfoFragment",container);
        View my = inflater.inflate(R.layout.fragment_personal_info, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(PersonalInfoFragment.class.getName(),"com.elnoren.study.mine.PersonalInfoFragment");
        return my;
    }

    /**
     * Binds every view, sets its starting visibility and attaches the shared listeners, so later
     * update methods can assume non-null fields. A blur of the default avatar is started first, so
     * the header never appears empty. The adapter is built over the view model's dynamics list,
     * and the footer is wired to the recycler view so it can trigger load-more.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so this instance is shared by every fragment in the same
        // activity that asks for PersonalInfoViewModel.
        viewModel = ViewModelProviders.of(getActivity()).get(PersonalInfoViewModel.class);

        backgroundView = view.findViewById(R.id.iv_background);
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
        showBlurredBackground(bitmap);

        appBar = view.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(offsetListener);

        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        headerContent = view.findViewById(R.id.header_content);

        toolbar = view.findViewById(R.id.toolbar);
        titleView = view.findViewById(com.fanzhou.R.id.tv_title);
        leftAction = toolbar.findViewById(R.id.left_action);
        leftAction.setOnClickListener(clickListener);
        leftAvatar = toolbar.findViewById(R.id.left_avatar);
        leftAvatar.setOnClickListener(clickListener);
        leftAvatarImage = toolbar.findViewById(R.id.left_iv_avatar);
        leftVerifiedIcon = toolbar.findViewById(R.id.left_iv_v);
        leftVerifiedIcon.setVisibility(View.GONE);
        leftActionText = toolbar.findViewById(R.id.left_tv_action_text);
        rightAction = toolbar.findViewById(R.id.right_action);
        rightAction.setActionIcon(R.drawable.ic_share_white);
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(clickListener);
        rightAction2 = toolbar.findViewById(R.id.right_action2);
        rightAction2.setActionIcon(R.drawable.ic_menu_list_24dp_white);
        rightAction2.setOnClickListener(clickListener);

        avatarImage = view.findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(clickListener);
        verifiedIcon = view.findViewById(R.id.iv_v);
        verifiedIcon.setVisibility(View.GONE);
        nameText = view.findViewById(com.fanzhou.R.id.tv_name);
        sexIcon = view.findViewById(R.id.iv_sex);
        dataView = view.findViewById(R.id.data_view);
        dataView.setVisibility(View.GONE);
        deptText = view.findViewById(R.id.tv_me);
        deptText.setVisibility(View.GONE);
        attentionView = view.findViewById(R.id.attention_view);
        attentionView.setOnClickListener(clickListener);
        attentionCountText = view.findViewById(R.id.tv_attention);
        fansView = view.findViewById(R.id.fans_view);
        fansView.setOnClickListener(clickListener);
        fansCountText = view.findViewById(R.id.tv_fans);
        greatView = view.findViewById(R.id.great_view);
        greatView.setOnClickListener(clickListener);
        greatCountText = view.findViewById(R.id.tv_great);
        attentionButton = view.findViewById(R.id.btn_attention);
        attentionButton.setOnClickListener(clickListener);
        attentionButton.setVisibility(View.GONE);
        fansStatusText = view.findViewById(R.id.tv_fans_status);
        fansStatusText.setVisibility(View.GONE);
        sendMessageButton = view.findViewById(R.id.btn_send_message);
        sendMessageButton.setOnClickListener(clickListener);
        sendMessageButton.setVisibility(View.GONE);
        accountFreezeText = view.findViewById(R.id.tv_caution_account_freeze);
        accountFreezeText.setVisibility(View.GONE);
        blacklistText = view.findViewById(R.id.tv_caution_added_to_blacklist);
        blacklistText.setVisibility(View.GONE);

        contactCard = view.findViewById(R.id.contact_view);
        contactCard.setVisibility(View.GONE);
        unitDeptView = view.findViewById(R.id.unit_dept_view);
        unitDeptView.setVisibility(View.GONE);
        unitDeptText = view.findViewById(R.id.tv_unit_dept);
        internalLetterText = view.findViewById(R.id.tv_internal_letter);
        internalLetterText.setVisibility(View.GONE);
        internalLetterText.setOnClickListener(clickListener);
        phoneNumberView = view.findViewById(R.id.phone_number_view);
        phoneNumberView.setVisibility(View.GONE);
        phoneNumberView.setOnClickListener(clickListener);
        phoneNumberView.setOnLongClickListener(longClickListener);
        phoneNumberText = view.findViewById(R.id.tv_phone_number);

        loadingBar = view.findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.GONE);
        listTipText = view.findViewById(R.id.tv_list_tip);
        listTipText.setVisibility(View.GONE);
        listViewLayout = view.findViewById(R.id.list_view_layout);

        dynamicRecyclerView = view.findViewById(R.id.rv_dynamic);
        dynamicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        dynamicRecyclerView.addOnScrollListener(scrollListener);

        loadMoreFooter = new LoadMoreFooterView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadMoreFooter.setLayoutParams(params);
        loadMoreFooter.setRecyclerView(dynamicRecyclerView);
        loadMoreFooter.setOnLoadMoreListener(loadMoreListener);

        dynamicAdapter = new DynamicListAdapter(viewModel.getDynamics());
        dynamicAdapter.setFooterView(loadMoreFooter);
        DynamicListBinder binder = new DynamicListBinder(this, adapterListener, dynamicAdapter);
        dynamicAdapter.setContentItemListener(binder);
        dynamicRecyclerView.setAdapter(dynamicAdapter);

        backToTopButton = view.findViewById(R.id.iv_back_to_top);
        backToTopButton.setOnClickListener(clickListener);
        backToTopButton.setVisibility(View.GONE);

        logoutCover = view.findViewById(R.id.logout_cover);
        logoutCover.setVisibility(View.GONE);

        backAction = view.findViewById(R.id.action_back);
        backAction.setOnClickListener(clickListener);
    }

    /**
     * A cursor of -1 marks the last page, so the footer stops offering more. The tip text shows
     * only when nothing more can load and the list is empty; any data hides it again.
     */
    private void showListTip(String msg) {
        boolean hasMore = viewModel.getCursor() != -1L;
        dynamicAdapter.getFooterView().finishLoading().setHasMore(hasMore).updateText();
        if (!hasMore && dynamicAdapter.getDataSize() == 0) {
            listTipText.setText(msg);
            listTipText.setVisibility(View.VISIBLE);
        }
        if (dynamicAdapter.getDataSize() > 0) {
            listTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Full redraw after a profile arrives. Status -1 switches to the logout cover with dark status
     * icons and skips every load. Otherwise the cover hides, all dependent loads start and each
     * section redraws. The post list is requested only when empty, so returning to this page keeps
     * the rows already loaded.
     */
    private void updateProfileViews() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile != null) {
            if (profile.getStatus() == -1) {
                getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                logoutCover.setVisibility(View.VISIBLE);
                return;
            }
            logoutCover.setVisibility(View.GONE);
        }

        adjustListTipPosition();
        observeUnits();
        viewModel.loadUnitClasses();

        viewModel.loadNickname();
        viewModel.loadStatistic();
        viewModel.loadStatisticCount();
        viewModel.loadAttentionState();
        updateTitle();
        loadAvatar();
        updateVerifiedIcons();
        updateNameText();
        updateSexIcon();
        updatePhoneView();
        updateDeptText();
        updateSignBanVisibility();
        updateShieldVisibility();
        updateSendMessageButton();
        if (dynamicAdapter.getDataSize() == 0) {
            observeDynamicList();
        }
    }

    /**
     * A hidden-phone flag of 1, or an empty number, removes the phone row; the card layout is
     * recomputed either way.
     */
    private void updatePhoneView() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        if (profile.getHiddenPhone() == 1) {
            phoneNumberView.setVisibility(View.GONE);
        } else {
            String phone = profile.getPhone();
            phoneNumberText.setText(phone);
            if (!StringUtils.isEmpty(phone)) {
                phoneNumberView.setVisibility(View.VISIBLE);
            } else {
                phoneNumberView.setVisibility(View.GONE);
            }
        }
        updateContactCardLayout();
    }

    /**
     * A current account whose fid parses to a positive integer can always message. Otherwise
     * messaging is offered only on a mutual follow. A missing or non-numeric fid leaves 0 and
     * falls through to the follow check.
     */
    private void updateSendMessageButton() {
        int fid = 0;
        try {
            fid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getFid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fid > 0) {
            sendMessageButton.setVisibility(View.VISIBLE);
        } else {
            AttentionState attentionState = viewModel.getAttentionStateLiveData().getValue();

            sendMessageButton.setVisibility(attentionState != null && attentionState.isFollower() &&
                    attentionState.isFollowed() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds the bottom inset to the root and the top inset to the toolbar, both on top of the saved
     * base paddings. The header's top padding then matches the toolbar's new height so content
     * starts below it. The collapsed minimum height also covers the list's negative top margin.
     * For example, a 150 px toolbar and a -20 px margin give 170 px.
     */
    private void applyWindowInsets(WindowInsetHelper helper) {
        View view = getView();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                initialPaddingBottom + helper.getBottom());

        toolbar.setPadding(toolbar.getPaddingLeft(), initialPaddingTop + helper.getTop(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = toolbar.getMeasuredHeight();
        headerContent.setPadding(headerContent.getPaddingLeft(), height, headerContent.getPaddingRight(), headerContent.getPaddingBottom());

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams();
        int overlap = params.topMargin;
        collapsingToolbar.setMinimumHeight(height + -overlap);

        logoutCover.setPadding(0, helper.getTop(), 0, 0);
    }

    /**
     * Starts from fully transparent and fades to opaque over the platform's medium animation time.
     */
    private void animateFadeIn(final View view) {
        view.setAlpha(0f);
        view.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .start();
    }

    /**
     * Addresses on the photo.cdn.example host use a fixed 120 thumbnail, whatever size is asked
     * for. Any other address gets the query "w=<width>&h=<height>" appended after "?" or "&". A
     * null input is returned as null.
     */
    private String buildImageUrl(String pic, int width, int height) {
        if (pic != null) {
            if (pic.contains("photo.cdn.example")) {
                pic = ImageUrlUtils.getThumbnailUrl(pic, 120);
            } else {
                pic += (pic.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", width, height);
            }
        }
        return pic;
    }

    /**
     * Shows the raw bitmap at once, because Blurry captures what backgroundView currently
     * displays. The blur then runs on a background thread and replaces the image when done. Any
     * earlier blur is cancelled first, so results cannot arrive out of order.
     */
    private void showBlurredBackground(Bitmap bitmap) {
        if (blurTask != null) {
            blurTask.cancel();
        }
        backgroundView.setImageBitmap(bitmap);
        final Blurry.ImageComposer composer = Blurry.with(getContext())
                .radius(10)
                .sampling(BLUR_SAMPLING)
                .capture(backgroundView);
        blurTask = TaskExecutor.getInstance().submit(new BackgroundTask<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                return composer.get();
            }
        });
        // The callback is tied to this fragment's lifecycle, and the field is cleared on success
        // or error so the next call has nothing stale to cancel.
        blurTask.observe(this, new TaskCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap result) {
                if (result != null && !result.isRecycled()) {
                    backgroundView.setImageBitmap(result);
                    blurTask = null;
                }
            }

            @Override
            public void onError(Throwable error) {
                blurTask = null;
            }
        });
    }

	/**
	 * Tracing calls bracket super.onCreate; no other setup happens here.
	 */
	@Override
    public void onCreate(Bundle arg0) {
        NBSTraceEngine.startTracingInFragment(PersonalInfoFragment.class.getName());
        super.onCreate(arg0);
        NBSFragmentSession.fragmentOnCreateEnd(PersonalInfoFragment.class.getName());
    }

    /**
     * Each of these lifecycle overrides only adds tracing calls around the superclass method.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(PersonalInfoFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(PersonalInfoFragment.class.getName(),"com.elnoren.study.mine.PersonalInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(PersonalInfoFragment.class.getName(),"com.elnoren.study.mine.PersonalInfoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(PersonalInfoFragment.class.getName(),"com.elnoren.study.mine.PersonalInfoFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(PersonalInfoFragment.class.getName(),"com.elnoren.study.mine.PersonalInfoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,PersonalInfoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The bundle must carry PUID_ARG or UID_ARG, or the page closes its activity once created. It
     * may also carry ArgumentKeys type and source values and "clazzData", which startChat reads.
     */
    public static PersonalInfoFragment newInstance(Bundle bundle) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

}
