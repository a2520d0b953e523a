/*
 * Shows the settings page for a viewed user: remark name, account freezing, blacklist and report.
 * State comes from a PersonalInfoViewModel scoped to the hosting activity, and its profile and
 * signature LiveData drive the bind methods. The switch listeners send changes through the view
 * model and write the outcome back into the profile LiveData, which runs the binding again. Views
 * are found in onViewCreated, and onActivityCreated then gets the view model, starts observing and
 * binds once. Remark editing and freezing happen on other pages, and their results come back
 * through onActivityResult.
 */
package app.mine.info;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.elnoren.study.mine.WindowInsetHelper;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.SwipeBackLayout;
import com.kyleduo.switchbutton.SwitchButton;

import app.client.base.ui.BaseFragment;
import app.base.error.ErrorMessages;
import app.core.library.network.ApiResult;
import app.common.util.StringUtils;
import app.common.util.ToastUtils;
import app.contact.navigation.PageNavigator;
import app.auth.manager.UserAuthManager;

import java.util.Objects;

/**
 * Shows personal info settings of a user: remark, frozen account, blacklist and report.
 *
 */

public class PersonalDetailFragment extends BaseFragment {
    /**
     * Report type passed to the report page when reporting a user.
     */
    public static final String TYPE_USER = "user";

    /**
     * Request codes that onActivityResult uses to tell the remark editor's result from the freeze
     * page's result, so they must stay distinct.
     */
    public static final int REQUEST_REMARK = 0xfef0;
    public static final int REQUEST_FROZEN = 0xfef1;

    public CToolbar toolbar;
    /**
     * Base paddings as laid out, saved once so that insets are added to the base instead of piling
     * up on each inset change.
     */
    public int topPadding;
    public int bottomPadding;
    public CardView remarkCard;
    public CardView frozenCard;
    public CardView blacklistCard;
    public CardView reportCard;
    public TextView remarkText;
    public SwitchButton blacklistSwitch;
    public ProgressBar blacklistProgress;
    public SwitchButton frozenSwitch;
    public ProgressBar frozenProgress;

    /**
     * Set in onActivityCreated from the activity's ViewModelProviders, so it is shared with the
     * hosting activity and is null before then.
     */
    public PersonalInfoViewModel viewModel;

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left action goes back, and other toolbar actions are ignored.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Shared by both switches, and the bind methods detach it around setChecked so that showing
     * server state sends no request.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (buttonView == frozenSwitch) {
                        // isChecked is not passed, because toggleFrozenAccount takes the direction
                        // from the profile's current sign_ban.
                        toggleFrozenAccount();
                    } else if (buttonView == blacklistSwitch) {
                        updateBlacklist(isChecked);
                    }
                }
            };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops rapid repeat taps so the editor or report page is not opened twice.
            if (StringUtils.isFastClick()) {
                return;
            }

            switch (v.getId()) {
                case R.id.settings_remark:
                    startRemarkEditor();
                    break;
                case R.id.settings_report:
                    reportUser();
                    break;
            }
        }
    };

    private void startRemarkEditor() {
        UserProfile profile = viewModel.getProfileLiveData().getValue();
        AttentionState attentionState = viewModel.getAttentionStateLiveData().getValue();
        // A missing attention state counts as not a friend.
        boolean isFriend = attentionState == null ? false : attentionState.isFollower();
        PageNavigator.startRemarkEdit(this, profile, viewModel.getSignatureLiveData().getValue(), isFriend, REQUEST_REMARK);
    }

    private void observeUserProfile() {
        viewModel.getProfileLiveData().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
                // Skips binding when the fragment is not attached to its activity.
                if (!isAdded()) {
                    return;
                }
                bindFrozenAccount();
                bindBlacklist();
            }
        });
    }

    private void observeRemark() {
        viewModel.getSignatureLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                bindRemark();
            }
        });
    }

    private void reportUser() {
        // Zero is the failure marker: a missing puid or one that is not an int, such as "abc",
        // leaves it 0 and no report is started.
        int puid = 0;
        try {
            puid = Integer.parseInt(viewModel.getProfileLiveData().getValue().getPuid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (puid == 0) {
            return;
        }

        // Optional extra info from the fragment arguments, passed on to the report page unchanged.
        String extroInfo = null;
        if (getArguments() != null) {
            extroInfo = getArguments().getString("extroInfo");
        }
        PageNavigator.startReport(getActivity(), TYPE_USER, puid, extroInfo);
    }

    private void bindBlacklist() {
        UserProfile userProfile = viewModel.getProfileLiveData().getValue();
        // The listener is removed before setChecked and put back after it, so that showing the
        // stored state does not call updateBlacklist again.
        blacklistSwitch.setOnCheckedChangeListener(null);
        // Re-enables the switch and hides the progress bar, which ends the pending state that
        // updateBlacklist sets.
        blacklistSwitch.setEnabled(true);
        // An isShield of 1 means blacklisted, and any other value shows the switch off.
        blacklistSwitch.setChecked(userProfile.getIsShield() == 1);
        blacklistSwitch.setOnCheckedChangeListener(checkedChangeListener);
        blacklistProgress.setVisibility(View.GONE);
    }

    private void bindFrozenAccount() {
        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getCurrentUserAuth();
        // The freeze card is shown only when the current user's auth role is 1, and with any other
        // role or no auth it stays hidden.
        if (currentUserAuth != null && currentUserAuth.getRole() == 1) {
            int frozenAccount = viewModel.getProfileLiveData().getValue().getSign_ban();
            frozenSwitch.setEnabled(true);
            frozenSwitch.setOnCheckedChangeListener(null);
            // A sign_ban of 1 means the account is frozen.
            frozenSwitch.setChecked(frozenAccount == 1);
            frozenSwitch.setOnCheckedChangeListener(checkedChangeListener);
            frozenProgress.setVisibility(View.GONE);

            frozenCard.setVisibility(View.VISIBLE);
        } else {
            frozenCard.setVisibility(View.GONE);
        }
    }

    private void bindRemark() {
        String remarkName = viewModel.getSignatureLiveData().getValue();
        // Updates only when the text differs, so a repeated equal value does not restart the fade.
        if (!Objects.equals(remarkText.getText().toString(), remarkName)) {
            // Fades in only when text goes into an empty field, and later changes replace the text
            // directly.
            if (remarkText.getText().length() == 0) {
                remarkText.setAlpha(0);
                remarkText.animate().alpha(1)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_mediumAnimTime))
                        .start();
            }
            remarkText.setText(remarkName);
        }
    }

    private void setupWindowInsets() {
        // Light status bar, so the status bar icons are drawn dark.
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() |
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Saves the paddings before any inset is applied, because applyPadding adds insets to
        // these bases.
        topPadding = toolbar.getPaddingTop();
        bottomPadding = getView().getPaddingBottom();
        // Insets are applied only when the activity implements WindowInsetProvider, and otherwise
        // the layout keeps its own padding.
        if (getActivity() instanceof WindowInsetProvider) {
            WindowInsetHelper insetHelper = ((WindowInsetProvider) getActivity()).getInsetHelper();
            insetHelper.bindListener(this, new WindowInsetListener() {
                @Override
                public void onInsetsChanged(WindowInsetHelper helper) {
                    if (!isAdded()) {
                        return;
                    }

                    applyPadding(helper);
                }
            });

            // Applies the helper's current insets right away, as well as on each later change.
            applyPadding(insetHelper);
        }
    }

    private void applyPadding(WindowInsetHelper insetHelper) {
        // Only the toolbar's top and the root's bottom change. Example: a base top padding of 8
        // with a top inset of 24 gives 32.
        toolbar.setPadding(
                toolbar.getPaddingLeft(),
                topPadding + insetHelper.getTop(),
                toolbar.getPaddingRight(),
                toolbar.getPaddingBottom()
        );
        getView().setPadding(
                getView().getPaddingLeft(),
                getView().getPaddingTop(),
                getView().getPaddingRight(),
                bottomPadding + insetHelper.getBottom()
        );
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs getView() and the toolbar set in onViewCreated.
        setupWindowInsets();
        // Must come before the observers and bind calls below, which all read from the view model.
        viewModel = ViewModelProviders.of(getActivity()).get(PersonalInfoViewModel.class);
        observeUserProfile();
        observeRemark();
        viewModel.loadSignature();
        // Binds right away from the profile the view model already holds, in addition to the
        // observer updates.
        bindFrozenAccount();
        bindBlacklist();
    }

    /**
     * Disables the switch and shows progress until the request settles. On success the profile is
     * posted and reaches bindBlacklist through the profile observer. On failure a toast is shown
     * and the switch is bound again from the unchanged profile.
     */
    private void updateBlacklist(final boolean shield) {
        blacklistSwitch.setEnabled(false);
        blacklistProgress.setVisibility(View.VISIBLE);
        viewModel.loadMessage(shield ? 1 : 0).observe(this, new Observer<ApiResult<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TMsg<String>> result) {
                if (result.isSuccess()) {
                    TMsg<String> response = result.data;
                    // A result of 1 marks success, and any other value or a null body is handled
                    // as an error.
                    if (response != null && response.getResult() == 1) {
                        UserProfile userProfile = viewModel.getProfileLiveData().getValue();
                        // The profile object is changed in place and posted back so that its
                        // observers bind again.
                        userProfile.setIsShield(shield ? 1 : 0);
                        viewModel.getProfileLiveData().postValue(userProfile);
                    } else {
                        showError(response == null ? ErrorMessages.getMessage(
                                new ApiDataEmptyException()) : response.getErrorMsg());
                    }
                } else if (result.isError()) {
                    showError(ErrorMessages.getMessage(result.error));
                }
            }

            // Binding again from the profile, whose isShield is unchanged, sets the switch back to
            // its earlier state and re-enables it.
            private void showError(String errorMsg) {
                ToastUtils.show(getContext(), errorMsg);
                bindBlacklist();
            }
        });
    }

    /**
     * The direction comes from the stored sign_ban, not the switch: a frozen account is unfrozen
     * here by a request, while freezing opens a separate page.
     */
    private void toggleFrozenAccount() {
        frozenSwitch.setEnabled(false);
        frozenProgress.setVisibility(View.VISIBLE);
        UserProfile userProfile = viewModel.getProfileLiveData().getValue();
        if (userProfile.getSign_ban() == 1) {
            // This type-0 request lifts the freeze. On success sign_ban becomes 0, and setValue
            // fires the profile observer, which binds the switch again.
            viewModel.loadStringByType(0).observe(this, new Observer<ApiResult<ResponseResult<String>>>() {
                @Override
                public void onChanged(@Nullable ApiResult<ResponseResult<String>> result) {
                    if (result.isSuccess()) {
                        ResponseResult<String> response = result.data;
                        if (response != null && response.getResult() == 1) {
                            UserProfile userProfile = viewModel.getProfileLiveData().getValue();
                            userProfile.setSign_ban(0);
                            viewModel.getProfileLiveData().setValue(userProfile);
                        } else {
                            showError(response == null ? ErrorMessages.getMessage(
                                    new ApiDataEmptyException()) : response.getErrorMsg());
                        }
                    } else if (result.isError()) {
                        showError(ErrorMessages.getMessage(result.error));
                    }
                }

                // Binds the switch again from the unchanged sign_ban and re-enables it.
                private void showError(String errorMsg) {
                    ToastUtils.show(getContext(), errorMsg);
                    bindFrozenAccount();
                }
            });
        } else {
            // Freezing is done on a separate page, its result comes back in onActivityResult
            PageNavigator.startFreezeAccount(this, userProfile,REQUEST_FROZEN);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The remark comes from the "args" bundle and is posted to the signature LiveData, which
        // updates the text through observeRemark.
        if (requestCode == REQUEST_REMARK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    String signature = bundle.getString("remark");
                    viewModel.getSignatureLiveData().postValue(signature);
                }
            }
        } else if (requestCode == REQUEST_FROZEN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                // Only a true result marks the profile frozen and binds again through the profile
                // observer.
                boolean beFrozen = bundle.getBoolean("freezeResultu", false);
                if (beFrozen) {
                    UserProfile userProfile = viewModel.getProfileLiveData().getValue();
                    userProfile.setSign_ban(beFrozen ? 1 : 0);
                    viewModel.getProfileLiveData().setValue(userProfile);
                }
            } else {
                // When the freeze page returns without RESULT_OK, binding from the unchanged
                // profile turns the switch back off and re-enables it.
                bindFrozenAccount();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The layout is wrapped in a SwipeBackLayout, so onViewCreated receives the wrapper,
        // findViewById still reaches the inflated children, and a swipe back acts like the back
        // button.
        View root = inflater.inflate(R.layout.fragment_personal_info_settings, container, false);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(root);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setTitle(R.string.personal_info_settings);

        remarkCard = root.findViewById(R.id.settings_remark);
        remarkCard.setOnClickListener(clickListener);
        remarkText = root.findViewById(R.id.tv_remark);

        frozenCard = root.findViewById(R.id.settings_frozen_account);
        // Stays hidden until bindFrozenAccount checks the current user's role.
        frozenCard.setVisibility(View.GONE);
        frozenSwitch = root.findViewById(R.id.sb_frozen_account);
        frozenSwitch.setOnCheckedChangeListener(checkedChangeListener);
        frozenProgress = root.findViewById(R.id.pb_loading_frozen_account);
        frozenProgress.setVisibility(View.GONE);

        blacklistCard = root.findViewById(R.id.settings_add_to_blacklist);
        blacklistSwitch = root.findViewById(R.id.sb_add_to_blacklist);
        blacklistSwitch.setOnCheckedChangeListener(checkedChangeListener);
        blacklistProgress = root.findViewById(R.id.pb_loading_add_blacklist);
        blacklistProgress.setVisibility(View.GONE);

        reportCard = root.findViewById(R.id.settings_report);
        reportCard.setOnClickListener(clickListener);
    }

    /**
     * Sets no arguments, and reportUser reads "extroInfo" only when a caller has set arguments.
     */
    public static PersonalDetailFragment newInstance() {
        PersonalDetailFragment fragment = new PersonalDetailFragment();
        return fragment;
    }
}
