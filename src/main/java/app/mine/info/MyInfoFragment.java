/*
 * Shows the signed-in user's own profile page: a collapsing header with a blurred background,
 * avatar, name, verified and sex icons, school and department line, follow, fan and praise counts,
 * and below it a paged list of the user's posted notes. Views are bound in onViewCreated, and
 * onActivityCreated then fits the layout to the window insets, subscribes to the account and to
 * LiveData in the shared MyInfoViewModel, fills the header once, and requests the first list page.
 * Later LiveData changes re-run the matching update method. Scrolling fades the large header out
 * and the compact toolbar avatar and name in. Clicks open the related editor, list or viewer
 * screens.
 */
package app.mine.info;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.StudyBuildConfig;
import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.PariseListActivity;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.personalInfo.PersonDescriptionEditActivity;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ui.MyFollowToFollowMeActivity;
import com.elnoren.study.mine.DynamicListAdapter;
import com.elnoren.study.mine.LoadMoreFooterView;
import com.elnoren.study.mine.MyInfoEditActivity;
import com.elnoren.study.mine.MyInfoViewModel;
import com.elnoren.study.mine.StatisticCount;
import com.elnoren.study.mine.UserStatistic;
import com.fanzhou.to.TDynamicList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import imaging.loader.ImageLoader;
import imaging.loader.request.target.BitmapTarget;
import app.mine.account.AccountChangeListener;
import app.client.base.ui.BaseFragment;
import app.task.BackgroundTask;
import app.base.task.CancelableTask;
import app.base.task.TaskCallback;
import app.task.TaskExecutor;
import app.core.library.network.ApiResult;
import com.android.common.utils.CommonUtils;
import app.base.util.ImageUrlUtils;
import app.auth.manager.UserAuthManager;
import app.router.ProfileNavigator;
import app.common.util.ActivityUtils;
import app.common.util.StringUtils;

import app.toolbar.ArgumentKeys;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

/**
 * 自己的个人信息
 */

@NBSInstrumented
public class MyInfoFragment extends BaseFragment {
    /**
     * Request code used when opening MyInfoEditActivity; onActivityResult checks it to re-read the
     * stored home background URL.
     */
    public static final int REQUEST_EDIT_INFO = 61408;
    /**
     * The back-to-top button shows once the first visible list position reaches this value; for
     * example, position 10 shows it and position 9 hides it.
     */
    public static final int BACK_TO_TOP_THRESHOLD = 10;
    /**
     * Downsampling factor handed to the blur composer in blurBackground, so the blur runs on a
     * smaller copy of the captured image.
     */
    public static final int BLUR_SAMPLING = 3;

    public View greatView;
    public TextView greatCountText;
    public CardView contactView;
    public View unitDeptView;
    public TextView unitDeptText;
    public Button editButton;
    public ImageView writeNoteButton;
    public ImageView backToTopButton;
    public ProgressBar loadingBar;
    public TextView listTipText;
    public View listLayout;
    public RecyclerView recyclerView;

    /**
     * Built in onViewCreated over the ViewModel's data list, so list contents stay in the
     * activity-scoped ViewModel while this adapter handles item insertion and the load-more
     * footer.
     */
    public DynamicListAdapter adapter;
    public MyInfoViewModel viewModel;

    /**
     * Pending background blur job. blurBackground cancels it before starting a new one so that an
     * older, slower blur cannot overwrite a newer image; it is cleared when a valid result arrives
     * or the job fails.
     */
    public CancelableTask<Bitmap> imageTask;
    /**
     * Last avatar URL built by loadAvatar. A change in this value is what lets loadAvatar refresh
     * a background that is derived from the avatar.
     */
    public String avatarUrl;
    /**
     * True while a list page request is in flight; loadDynamicList returns at once while it is
     * set, and it is cleared only on a success or error result.
     */
    public boolean loadingFlag;
    public NBSTraceUnit traceUnit;

    public MyInfoFragment() {
    }

    public static MyInfoFragment newInstance() {
        MyInfoFragment fragment = new MyInfoFragment();
        return fragment;
    }

    /**
     * Places the contact card half over the header's lower edge and then sizes the header's bottom
     * padding to make room for it. With the unit line hidden, extraTopPadding stays at -15dp, so
     * the bottom padding becomes 10dp + 15dp = 25dp. With the card shown and measured at 120px,
     * topMargin becomes -60 and the bottom padding becomes 10dp + 60px.
     */
    private void updateHeaderLayout() {
        int extraTopPadding = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15, getResources().getDisplayMetrics());
        /* 调整联系人&联系方式布局 */
        if (unitDeptView.getVisibility() == View.GONE) {
            contactView.setVisibility(View.GONE);
        } else {
            contactView.setVisibility(View.VISIBLE);
            // The card is measured with no limits so that its natural height is known before
            // layout, because this can run before the card has ever been laid out.
            contactView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int margin = contactView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contactView.getLayoutParams();
            layoutParams.topMargin = -margin / 2;
            contactView.setLayoutParams(layoutParams);
            extraTopPadding = layoutParams.topMargin;
        }

        /* 调整联系人&联系方式布局后需要调整header_content的布局 */
        int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        headerContent.setPadding(headerContent.getPaddingLeft(), headerContent.getPaddingTop(), headerContent.getPaddingRight(),
                bottomPadding - extraTopPadding);
    }

    /**
     * The order below matters. The window insets listener needs the toolbar and views bound in
     * onViewCreated. The header layout has to be set before the observers call updateSchoolText,
     * which re-runs it. The first list load comes last, after the adapter exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWindowInsets();
        updateHeaderLayout();

        // Waits one layout pass so that the list has a real height before the loading bar and tip
        // are positioned from it; the listener removes itself so this runs only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                adjustLoadingLayout();
            }
        });

        bindAccountObservers();
        observeAvatarUrl();
        observeUserFlower();
        observeStatistics();
        observePraiseCount();

        // Fills the header from the current account right away, because the account observer fires
        // only on later changes.
        updateAccountId();
        loadAvatar();
        updateVerifiedState();
        loadAccountName();
        updateSexIcon();
        updateDeptText();
        updateSchoolText();

        loadDynamicList();
    }

    /**
     * After the edit screen closes, the home background URL is re-read from the prefs for this
     * puid and posted only when it exists and differs from the current value, so an unchanged URL
     * does not reload and re-blur the image. The resultCode is not checked for this request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_INFO) {
            String bgImageUrl = HomeBackgroundPrefs.getHomeBackgroundUrl(getContext(),
                    AccountManager.getInstance().getAccount().getPuid());
            if (bgImageUrl != null && !Objects.equals(bgImageUrl, viewModel.getBackgroundUrl().getValue())) {
                viewModel.getBackgroundUrl().postValue(bgImageUrl);
            }
        } else if (requestCode == 57569 && resultCode == Activity.RESULT_OK) {
            // For request code 57569 with RESULT_OK, the whole list is redrawn but its data is not
            // re-fetched.
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end tracing hooks wrap the inflate so that the recorded view-creation time
        // covers only this call.
        NBSFragmentSession.fragmentOnCreateViewBegin(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
        super.onResume();
        // Re-requests the first page when the list is empty on resume, for example after a failed
        // first load. If a load is already running, loadingFlag turns this into a no-op, so it
        // does not duplicate the call from onActivityCreated.
        if (adapter.getDataSize() == 0) {
            loadDynamicList();
        }
        NBSFragmentSession.fragmentSessionResumeEnd(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the host activity, so every fragment of that activity gets the same ViewModel
        // and sees the same LiveData values and list data.
        viewModel = ViewModelProviders.of(getActivity()).get(MyInfoViewModel.class);
        backgroundView = view.findViewById(R.id.iv_background);
        // Starts the background as a blurred default avatar so the header is never blank while the
        // real background or avatar loads.
        blurBackground(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp));

        appBarLayout = view.findViewById(R.id.app_bar);
        // Links the scroll offset of the app bar to the cross-fade between the large header and
        // the compact toolbar in offsetListener.
        appBarLayout.addOnOffsetChangedListener(offsetListener);

        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        headerContent = view.findViewById(R.id.header_content);
        toolbar = view.findViewById(R.id.toolbar);
        titleText = view.findViewById(com.fanzhou.R.id.tv_title);
        leftActionView = toolbar.findViewById(R.id.left_action);
        leftActionView.setOnClickListener(clickListener);
        leftAvatarView = toolbar.findViewById(R.id.left_avatar);
        leftAvatarView.setOnClickListener(clickListener);
        leftAvatarImage = toolbar.findViewById(R.id.left_iv_avatar);
        leftVerifiedIcon = toolbar.findViewById(R.id.left_iv_v);
        leftNameText = toolbar.findViewById(R.id.left_tv_action_text);
        rightActionView = toolbar.findViewById(R.id.right_action);
        rightActionView.setActionIcon(R.drawable.ic_share_white);
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setOnClickListener(clickListener);
        rightActionView2 = toolbar.findViewById(R.id.right_action2);
        rightActionView2.setVisibility(View.GONE);

        avatarImage = view.findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(clickListener);
        verifiedIcon = view.findViewById(R.id.iv_v);
        verifiedIcon.setVisibility(View.GONE);
        nameText = view.findViewById(com.fanzhou.R.id.tv_name);
        sexIcon = view.findViewById(R.id.iv_sex);
        dataView = view.findViewById(R.id.data_view);
        meText = view.findViewById(R.id.tv_me);
        meText.setOnClickListener(clickListener);
        attentionView = view.findViewById(R.id.attention_view);
        attentionView.setOnClickListener(clickListener);
        attentionCountText = view.findViewById(R.id.tv_attention);
        fansView = view.findViewById(R.id.fans_view);
        fansView.setOnClickListener(clickListener);
        fansCountText = view.findViewById(R.id.tv_fans);
        greatView = view.findViewById(R.id.great_view);
        greatView.setOnClickListener(clickListener);
        greatCountText = view.findViewById(R.id.tv_great);
        contactView = view.findViewById(R.id.contact_view);
        unitDeptView = view.findViewById(R.id.unit_dept_view);
        unitDeptText = view.findViewById(R.id.tv_unit_dept);
        editButton = view.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(clickListener);
        writeNoteButton = view.findViewById(R.id.iv_write_note);
        writeNoteButton.setOnClickListener(clickListener);
        backToTopButton = view.findViewById(R.id.iv_back_to_top);
        backToTopButton.setOnClickListener(clickListener);
        backToTopButton.setVisibility(View.GONE);
        loadingBar = view.findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.GONE);
        listTipText = view.findViewById(R.id.tv_list_tip);
        listTipText.setVisibility(View.GONE);
        listLayout = view.findViewById(R.id.list_view_layout);
        recyclerView = view.findViewById(R.id.rv_note);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(scrollListener);

        // The footer gets the RecyclerView and the load-more listener here, so reaching the end of
        // the list calls loadDynamicList for the next page.
        LoadMoreFooterView footerView = new LoadMoreFooterView(getContext());
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerView.setRecyclerView(recyclerView);
        footerView.setOnLoadMoreListener(loadMoreListener);

        adapter = new DynamicListAdapter(viewModel.getDataList());
        adapter.setFooterView(footerView);
        // The binder receives this fragment, the loading and refresh callback, and the adapter,
        // and then handles item events for the list content.
        DynamicListBinder binder = new DynamicListBinder(this, binderCallback, adapter);
        adapter.setContentItemListener(binder);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns null for a null URL. URLs containing "photo.example" go through ImageUrlUtils.resize
     * with a fixed 120 and ignore the width and height arguments. Any other URL gets the literal
     * query "w=<width>&h=<height>" appended after "?" or "&"; for example, 80 and 80 append "?w=80&h=80".
     */
    private String buildImageUrl(String url, int width, int height) {
        if (url != null) {
            if (url.contains("photo.example")) {
                url = ImageUrlUtils.resize(url, 120);
            } else {
                url += (url.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", width, height);
            }
        }
        return url;
    }

    /**
     * A non-null URL is a custom home background and is loaded unblurred at size 1080. A null URL
     * means no custom background, so the user's avatar, or the default avatar for guests and empty
     * pictures, is loaded and blurred instead.
     */
    private void loadBackground(String url) {
        if (url != null) {    // 设置自定义主页背景图片
            if (imageTask != null) {
                imageTask.cancel();
                imageTask = null;
            }
            String imageUrl = ImageUrlUtils.resize(url, 1080);
            ActivityUtils.loadImage(getContext(), imageUrl, backgroundView);
        } else {
            String pic = AccountManager.getInstance().isGuest() ? null : AccountManager.getInstance().getAccount().getPic();
            if (CommonUtils.isEmpty(pic)) {
                Bitmap defaultAvatar = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
                blurBackground(defaultAvatar);
            } else {
                String imageUrl = buildImageUrl(pic, 1080, 1080);
                // The target first shows the raw bitmap and then starts the blur, so the sharp
                // avatar is visible until the blurred copy replaces it.
                BitmapTarget target = new BitmapTarget(backgroundView) {
                    @Override
                    public void setResource(Bitmap resource) {
                        super.setResource(resource);
                        if (resource != null) {
                            blurBackground(resource);
                        }
                    }
                };
                ImageLoader.with(this).asBitmap().load(imageUrl).intoTarget(target);
            }
        }
    }

    /**
     * Account changes refresh every header field that comes from the account except the school
     * line. The school line is redrawn when the user profile LiveData changes, because it needs
     * the profile's department list.
     */
    private void bindAccountObservers() {
        AccountManager.getInstance().observeAccount(this, new AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                loadAvatar();
                updateVerifiedState();
                loadAccountName();
                updateSexIcon();
                updateDeptText();
            }
        });

        viewModel.getUserProfile().observe(this, new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
                updateSchoolText();
            }
        });
    }

    /**
     * Every value of the background URL, including null, reloads the header background; loadAvatar
     * sets null on purpose to re-derive the background from a new avatar.
     */
    private void observeAvatarUrl() {
        viewModel.getBackgroundUrl().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String imageUrl) {
                loadBackground(imageUrl);
            }
        });
    }

    private void observeUserFlower() {
        viewModel.getUserFlower().observe(this, new Observer<UserFlower>() {
            @Override
            public void onChanged(@Nullable UserFlower userFlower) {
                updateUserFlower();
            }
        });
    }

    private void observeStatistics() {
        viewModel.getUserStatistic().observe(this, new Observer<UserStatistic>() {
            @Override
            public void onChanged(@Nullable UserStatistic userStatistic) {
                updateStatistics();
            }
        });
    }

    private void observePraiseCount() {
        viewModel.getStatisticCount().observe(this, new Observer<StatisticCount>() {
            @Override
            public void onChanged(@Nullable StatisticCount statisticCount) {
                updatePraiseCount();
            }
        });
    }

    /**
     * The title shows the puid only in debug builds or when the current role is 1, 2 or 5.
     * Otherwise it is set to null, which leaves the title empty.
     */
    private void updateAccountId() {
        String puid = StudyBuildConfig.DEBUG ? AccountManager.getInstance().getAccount().getPuid() : null;
        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getCurrentUserAuth();
        if (currentUserAuth != null) {
            // these roles also see the puid
            int roleId = currentUserAuth.getRole();
            if (roleId == 1 || roleId == 2 || roleId == 5) {
                puid = AccountManager.getInstance().getAccount().getPuid();
            }
        }
        titleText.setText(puid);
    }

    /**
     * There are three cases. An empty school name hides the unit line. A school name with no
     * profile loaded yet shows the school alone and requests the profile; when the profile
     * arrives, the observer calls this method again. With a profile loaded, the department matched
     * by the profile's fid is appended, so school S and department D show as "S | D". Each case
     * re-runs updateHeaderLayout, because the card's visibility or height may have changed.
     */
    private void updateSchoolText() {
        // Animates the visibility and text changes made below inside the contact card.
        TransitionManager.beginDelayedTransition(contactView);

        final String schoolInfo = AccountManager.getInstance().getAccount().getSchoolname();
        if (CommonUtils.isEmpty(schoolInfo)) {
            unitDeptText.setText(schoolInfo);
            unitDeptView.setVisibility(View.GONE);
            updateHeaderLayout();
        } else {
            UserProfile profile = viewModel.getUserProfile().getValue();
            if (profile == null) {
                unitDeptText.setText(schoolInfo);
                unitDeptView.setVisibility(View.VISIBLE);
                updateHeaderLayout();
                viewModel.loadUserProfile();
            } else {
                List<DeptDesc> deptDescList = viewModel.getUserProfile().getValue().getDeptDesc();
                // A missing department list is replaced by an empty one, so findDeptDesc always
                // gets a non-null list.
                if (deptDescList == null) {
                    deptDescList = new ArrayList<>();
                }

                DeptDesc deptDesc = viewModel.findDeptDesc(profile.getFid(), deptDescList);
                StringBuilder sb = new StringBuilder();
                sb.append(schoolInfo);
                if (deptDesc != null && !CommonUtils.isEmpty(deptDesc.getDeptDesc())) {
                    sb.append(" | ");
                    sb.append(deptDesc.getDeptDesc());
                }
                unitDeptText.setText(sb.toString());
                unitDeptView.setVisibility(View.VISIBLE);
                updateHeaderLayout();
            }
        }
    }

    /**
     * 加载账户名称
     */
    private void loadAccountName() {
        Account account = AccountManager.getInstance().getAccount();
        String name = account.getName();
        nameText.setText(name);

        // The puid follows the same debug and role rule as updateAccountId but defaults to ""
        // instead of null, so that concatenating it never adds the text "null". A name N with puid
        // 123 shows as "N（123）"; without a puid the name is shown alone.
        String puid = StudyBuildConfig.DEBUG ? account.getPuid() : "";
        CurrentUserAuth currentUserAuth = UserAuthManager.getInstance().getCurrentUserAuth();
        if (currentUserAuth != null) {
            // these roles also see the puid
            int roleId = currentUserAuth.getRole();
            if (roleId == 1 || roleId == 2 || roleId == 5) {
                puid = account.getPuid();
            }
        }
        if (!CommonUtils.isEmpty(puid)) {
            puid = "（" + puid + "）";
        }
        leftNameText.setText(name + puid);
    }

    /**
     * 加载账户头像
     */
    private void loadAvatar() {
        String pic;
        if (AccountManager.getInstance().isGuest()) {
            pic = null;
        } else {
            pic = AccountManager.getInstance().getAccount().getPic();
        }
        if (CommonUtils.isEmpty(pic)) {
            ImageLoader.with(this).loadResource(R.drawable.ic_avatar_75dp).into(avatarImage);
            ImageLoader.with(this).loadResource(R.drawable.ic_avatar_75dp).into(leftAvatarImage);
        } else {
            // The width and height are the view's current size, which is 0 before the first
            // layout; the "photo.example" branch of buildImageUrl ignores them.
            String imageUrl = buildImageUrl(pic, avatarImage.getWidth(), avatarImage.getHeight());
            ActivityUtils.loadImageWithPlaceholder(getContext(), imageUrl, avatarImage, R.drawable.ic_avatar_75dp);
            ActivityUtils.loadImageWithPlaceholder(getContext(), imageUrl, leftAvatarImage, R.drawable.ic_avatar_75dp);

            // When the avatar URL changes and no custom background is set, null is set again on
            // the background LiveData. Setting a value notifies observers even when it is
            // unchanged, so observeAvatarUrl reloads and re-blurs the background from the new
            // avatar.
            if (!Objects.equals(imageUrl, avatarUrl)) {
                String url = viewModel.getBackgroundUrl().getValue();
                if (url == null) {  // 没有指定主页背景
                    viewModel.getBackgroundUrl().setValue(null);
                }
            }
            avatarUrl = imageUrl;
        }
    }

    /**
     * The verified icons show only when the account fid parses to an integer above 0. An empty
     * value or one that fails to parse leaves fid at 0, which hides both icons.
     */
    private void updateVerifiedState() {
        Account account = AccountManager.getInstance().getAccount();
        int fid = 0;
        if (!CommonUtils.isEmpty(account.getFid())) {
            try {
                fid = Integer.parseInt(account.getFid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (fid > 0) {
            verifiedIcon.setVisibility(View.VISIBLE);
            leftVerifiedIcon.setVisibility(View.VISIBLE);
        } else {
            verifiedIcon.setVisibility(View.GONE);
            leftVerifiedIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The data view is hidden when there is no flower data, or when setData returns 0, which is
     * how it reports that nothing is shown.
     */
    private void updateUserFlower() {
        UserFlower userFlower = viewModel.getUserFlower().getValue();
        UserFlowerData flowerData = null;
        if (userFlower != null) {
            flowerData = userFlower.getCount();
        }

        if (flowerData == null) {
            dataView.setVisibility(View.GONE);
        } else {
            int visible = dataView.setData(flowerData, AccountManager.getInstance().getAccount());
            if (visible == 0) {
                dataView.setVisibility(View.GONE);
            } else {
                dataView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing until statistics have loaded. getNum16 fills the attention count and getNum17
     * fills the fans count. Values of 10000 and above are divided by 10000 and cut, not rounded,
     * to one decimal with the suffix "万"; for example, 12345 becomes 1.2345, which becomes "1.2万",
     * and 10000 becomes "1.0万".
     */
    private void updateStatistics() {
        UserStatistic userStatistic = viewModel.getUserStatistic().getValue();
        if (userStatistic == null) {
            return;
        }

        long num = userStatistic.getNum16();
        String s = num + "";
        if (num >= 10000) {
            BigDecimal data = BigDecimal.valueOf(num).movePointLeft(4);
            BigDecimal bigDecimal = data.setScale(1, BigDecimal.ROUND_DOWN);
            s = bigDecimal.floatValue() + "万";
        }
        // The text is set and faded in only when the formatted value changes, so repeated LiveData
        // updates with the same count do not flash the number.
        if (!Objects.equals(s, attentionCountText.getText().toString())) {
            attentionCountText.setText(s);
            fadeIn(attentionCountText);
        }

        num = userStatistic.getNum17();
        s = num + "";
        if (num >= 10000) {
            BigDecimal data = BigDecimal.valueOf(num).movePointLeft(4);
            BigDecimal bigDecimal = data.setScale(1, BigDecimal.ROUND_DOWN);
            s = bigDecimal.floatValue() + "万";
        }
        if (!Objects.equals(s, fansCountText.getText().toString())) {
            fansCountText.setText(s);
            fadeIn(fansCountText);
        }
    }

    private void updateSexIcon() {
        // A guest gets -1, and 1 shows the male icon.
        int sex = AccountManager.getInstance().isGuest() ? -1 : AccountManager.getInstance().getAccount().getSex();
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
     * A blank department shows the hint string so that the tappable description line is never
     * empty.
     */
    private void updateDeptText() {
        String dept = AccountManager.getInstance().getAccount().getDept();
        meText.setText(CommonUtils.isBlank(dept)
                ? getString(R.string.personal_info_me_hint) : dept);
    }

    /**
     * A missing statistic counts as 0, so the praise count always shows a number. It uses the same
     * 万 formatting and fade-only-on-change rule as updateStatistics.
     */
    private void updatePraiseCount() {
        StatisticCount statisticCount = viewModel.getStatisticCount().getValue();
        long num;
        if (statisticCount != null) {
            num = statisticCount.getTotalPraiseCount();
        } else {
            num = 0;
        }

        String s = num + "";
        if (num >= 10000) {
            BigDecimal data = BigDecimal.valueOf(num).movePointLeft(4);
            BigDecimal bigDecimal = data.setScale(1, BigDecimal.ROUND_DOWN);
            s = bigDecimal.floatValue() + "万";
        }
        if (!Objects.equals(s, greatCountText.getText().toString())) {
            greatCountText.setText(s);
            fadeIn(greatCountText);
        }
    }

    /**
     * Places the loading bar and the empty-list tip 20% down the list's height (half minus 30%);
     * for a list 1000px high, both get a top margin of 200px.
     */
    private void adjustLoadingLayout() {
        Rect rect = new Rect();
        recyclerView.getDrawingRect(rect);
        int top = (int) (rect.height() / 2 - rect.height() * 0.3f);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) loadingBar.getLayoutParams();
        layoutParams.topMargin = top;
        loadingBar.setLayoutParams(layoutParams);

        layoutParams = (ViewGroup.MarginLayoutParams) listTipText.getLayoutParams();
        layoutParams.topMargin = top;
        listTipText.setLayoutParams(layoutParams);
    }

    /**
     * Sets the alpha to 0 first so that the animation always starts from invisible, even if a
     * previous fade was interrupted.
     */
    private void fadeIn(View view) {
        view.setAlpha(0f);
        view.animate().alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime))
                .start();
    }

    /**
     * Shows the given bitmap at once, captures the image view through the blur library, and
     * computes the blur on the task executor. The callback is tied to this fragment's lifecycle
     * through observe. A null or recycled result is ignored and the unblurred image stays.
     */
    private void blurBackground(Bitmap bitmap) {
        if (imageTask != null) {
            imageTask.cancel();
        }
        backgroundView.setImageBitmap(bitmap);
        final Blurry.ImageComposer composer = Blurry.with(getContext())
                .radius(10)
                .sampling(BLUR_SAMPLING)
                .capture(backgroundView);

        imageTask = TaskExecutor.getInstance().submit(new BackgroundTask<Bitmap>() {
            @Override
            public Bitmap doInBackground() {
                return composer.get();
            }
        });
        imageTask.observe(this, new TaskCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap result) {
                if (result != null && !result.isRecycled()) {
                    backgroundView.setImageBitmap(result);
                    imageTask = null;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                imageTask = null;
            }
        });
    }

    /**
     * Loads the next page of notes using the index id and update time held in the ViewModel.
     * Loading shows the center loading bar only for the first page. Success stores the new paging
     * indexes, appends the items, and updates the footer. Error only stops the loading state, so
     * the next load-more or resume can retry.
     */
    private void loadDynamicList() {
        if (loadingFlag) return;
        loadingFlag = true;
        viewModel.loadDynamicList().observe(this, new Observer<ApiResult<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TDataDynamicList<DynamicDataInfo>> apiResult) {
                if (apiResult.isLoading()) {
                    if (adapter.getDataSize() == 0) { // 加载第一页
                        loadingBar.setVisibility(View.VISIBLE);
                        listTipText.setVisibility(View.GONE);
                    }
                } else if (apiResult.isSuccess()) {
                    loadingFlag = false;
                    loadingBar.setVisibility(View.GONE);

                    TDataDynamicList<DynamicDataInfo> dataObject = apiResult.data;
                    // A result value other than 1 clears the loading state but adds no data and
                    // leaves the footer as it was.
                    if (dataObject.getResult() == 1) {    // success
                        TDynamicList<DynamicDataInfo> dynamicList = dataObject.getData();
                        long index_updateTime = dynamicList.getIndex_updateTime();
                        int index_userId = dynamicList.getIndex_Id();

                        viewModel.setIndexUpdateTime(index_updateTime);
                        viewModel.setIndexId(index_userId);

                        // append list data
                        int itemCount = adapter.getDataSize();
                        // Insert positions are offset by the header rows. For the first page the
                        // footer count is added to the range; for example, 20 items with one
                        // footer notify 21 inserted rows starting at the header count.
                        int start = itemCount + adapter.getHeaderCount();
                        int count = adapter.addUniqueItems(dynamicList.getList());

                        adapter.notifyItemRangeInserted(start, itemCount == 0 ? count + adapter.getFooterCount() : count);

                        // An update time of -1 from the server marks the last page. The "no notes
                        // yet" tip shows only when there are no more pages and the list is still
                        // empty, and it is hidden again whenever data exists.
                        boolean hasMore = index_updateTime != -1;
                        adapter.getFooterView().finishLoading().setHasMore(hasMore).updateText();
                        if (!hasMore && adapter.getDataSize() == 0) {   // 显示暂无数据
                            listTipText.setText("还没有发布过笔记哦");
                            listTipText.setVisibility(View.VISIBLE);
                        }
                        if (adapter.getDataSize() > 0) {  // 数据源不为空时，不需要显示提示文本
                            listTipText.setVisibility(View.GONE);
                        }
                    }
                } else if (apiResult.isError()) {
                    loadingFlag = false;
                    loadingBar.setVisibility(View.GONE);
                    adapter.getFooterView().finishLoading().updateText();
                }
            }
        });
    }

    public AppBarLayout appBarLayout;
    public CollapsingToolbarLayout collapsingToolbar;
    public ImageView backgroundView;
    public View headerContent;

    public View toolbar;
    public TextView titleText;
    public ActionView leftActionView;

    public View leftAvatarView;
    public ImageView leftAvatarImage;
    public ImageView leftVerifiedIcon;
    public TextView leftNameText;
    public ActionView rightActionView;
    public ActionView rightActionView2;

    public ImageView avatarImage;
    public ImageView verifiedIcon;
    public TextView nameText;
    public ImageView sexIcon;
    public StatisUserDataView dataView;
    public TextView meText;
    public View attentionView;
    public TextView attentionCountText;
    public View fansView;
    public TextView fansCountText;

    /**
     * Opens the follow screen on its second tab (displayChild 1), passing the current account as
     * the user shown. openAttentionList is the same call with displayChild 0.
     */
    private void openFansList() {
        viewModel.onOpenFollowList();

        Intent intent = new Intent(getContext(), MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", true);
        intent.putExtra("user", AccountManager.getInstance().getAccount());
        intent.putExtra("displayChild", 1);
        startActivity(intent);
    }

    private void openPraiseList() {
        viewModel.onOpenPraiseList();
        Intent intent = new Intent(getContext(), PariseListActivity.class);
        startActivity(intent);
    }

    /**
     * Started for a result, so that onActivityResult can pick up a home background changed on the
     * edit screen.
     */
    private void openMyInfoEdit() {
        Intent intent = new Intent(getContext(), MyInfoEditActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_INFO);
    }

    private void openDescriptionEditor() {
        Intent intent = new Intent(getContext(), PersonDescriptionEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userInfo", AccountManager.getInstance().getAccount());
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    private void openAttentionList() {
        viewModel.onOpenFollowList();
        Intent intent = new Intent(getContext(), MyFollowToFollowMeActivity.class);
        intent.putExtra("isCurrentUser", true);
        intent.putExtra("user", AccountManager.getInstance().getAccount());
        intent.putExtra("displayChild", 0);
        startActivity(intent);
    }

    /**
     * The create-note screen opens only after the ViewModel's notebook LiveData delivers a value,
     * and each delivery of a value starts it.
     */
    private void openCreateNote() {
        viewModel.loadNoteBook(this).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                Intent intent = new Intent(getContext(), CreateNoteActivity.class);
                intent.putExtra("noteBook", noteBook);
                intent.putExtra("useNewEditor", true);
                intent.putExtra("isSaveDraft", true);
                intent.putExtra(ArgumentKeys.KEY_FROM, ArgumentKeys.FROM_MY_INFO);
                startActivity(intent);
            }
        });
    }

    /**
     * Copies the account's fields into a new UserProfile and hands it to ProfileNavigator.share.
     * The toolbar's share action leads here.
     */
    private void openProfileEditor() {
        Account account = AccountManager.getInstance().getAccount();
        UserProfile profile = new UserProfile();
        profile.setName(account.getName());
        profile.setNick(account.getNick());
        profile.setSex(account.getSex());
        profile.setPic(account.getPic());
        profile.setFid(account.getFid());
        profile.setSchoolname(account.getSchoolname());
        profile.setDept(account.getDept());
        profile.setEmail(account.getEmail());
        profile.setPhone(account.getPhone());
        profile.setPuid(account.getPuid());
        profile.setUid(account.getUid());

        ProfileNavigator.getInstance().share(getContext(), profile);
    }

    /**
     * Does nothing when the account has no picture; otherwise the viewer gets the URL built for
     * size 1080.
     */
    private void showAvatarViewer() {
        String pic = AccountManager.getInstance().getAccount().getPic();
        if (StringUtils.isEmpty(pic)) {
            return;
        }
        String url = buildImageUrl(pic, 1080, 1080);

        Intent intent = new Intent(getContext(), UserAvatarViewerActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("args", bundle);
        bundle.putString("imageUrl", url);
        startActivity(intent);
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    /**
     * collapsedRatio is the scrolled distance divided by the range the app bar can collapse. With
     * a height of 600, a minimum height of 200 and an offset of -200, it is 0.5, so the header and
     * the toolbar avatar and name are both at half alpha. At exactly 0 or 1, the view that is
     * fully faded out is set to INVISIBLE.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            float collapsedRatio = (float) Math.abs(verticalOffset) / (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());
            float expandedRatio = 1f - collapsedRatio;

            titleText.setAlpha(expandedRatio);
            headerContent.setAlpha(expandedRatio);
            if (expandedRatio == 0) {
                titleText.setVisibility(View.INVISIBLE);
                headerContent.setVisibility(View.INVISIBLE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                headerContent.setVisibility(View.VISIBLE);
            }

            leftAvatarView.setAlpha(collapsedRatio);
            leftNameText.setAlpha(collapsedRatio);
            if (collapsedRatio == 0) {
                leftAvatarView.setVisibility(View.INVISIBLE);
                leftNameText.setVisibility(View.INVISIBLE);
            } else {
                leftAvatarView.setVisibility(View.VISIBLE);
                leftNameText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Taps that CommonUtils.isFastClick flags are dropped before dispatch, so a double tap does
     * not open a screen twice. Both exits call the instrumentation exit hook so that each enter is
     * paired with an exit.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (id == R.id.left_action) {
                getActivity().onBackPressed();
            } else if (id == R.id.right_action) {
                openProfileEditor();
            } else if (id == R.id.btn_edit) {
                openMyInfoEdit();
            } else if (id == R.id.iv_avatar || id == R.id.left_avatar) {
                showAvatarViewer();
            } else if (id == R.id.tv_me) {
                openDescriptionEditor();
            } else if (id == R.id.attention_view) {
                openAttentionList();
            } else if (id == R.id.fans_view) {
                openFansList();
            } else if (id == R.id.great_view) {
                openPraiseList();
            } else if (id == R.id.iv_write_note) {
                openCreateNote();
            } else if (id == R.id.iv_back_to_top) {
                scrollToTop();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public LoadMoreListener loadMoreListener = new LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadDynamicList();
        }
    };

    /**
     * Lets the list binder show or hide the center loading bar and ask for a refresh. A refresh
     * resets the paging indexes to id 0 and update time -1, clears the list, and loads the first
     * page again.
     */
    public DynamicListBinder.Callback binderCallback = new DynamicListBinder.Callback() {
        @Override
        public void setLoadingVisibility(int visibility) {
            loadingBar.setVisibility(visibility);
        }

        @Override
        public void onRefresh() {   // 刷新
            viewModel.setIndexId(0);
            viewModel.setIndexUpdateTime(-1L);
            adapter.clearData();
            loadDynamicList();
        }
    };

    /**
     * Checks the first visible position only when the scroll state changes, not on every scrolled
     * pixel.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = layoutManager.findFirstVisibleItemPosition();

            if (firstPosition >= BACK_TO_TOP_THRESHOLD) {
                backToTopButton.setVisibility(View.VISIBLE);
            } else {
                backToTopButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Lets the content draw behind transparent status and navigation bars, and then uses the
     * insets to pad the content. The root view's bottom padding grows by the bottom inset. The
     * toolbar's top padding grows by the top inset, and the header content starts below the
     * toolbar's new height.
     */
    private void setupWindowInsets() {
        /* 适配沉浸式状态栏 */
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

        // The original paddings are captured once outside the listener, so that insets applied
        // more than once add to the base values instead of adding up.
        final int statusBarHeight = toolbar.getPaddingTop();
        final int containerPaddingBottom = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {

                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(),
                        v.getPaddingRight(),
                        containerPaddingBottom + insets.getSystemWindowInsetBottom());

                toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight + insets.getSystemWindowInsetTop(),
                        toolbar.getPaddingRight(), toolbar.getPaddingBottom());
                //toolbar高度指定为自适应内容
                toolbar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int toolbarHeight = toolbar.getMeasuredHeight();

                headerContent.setPadding(headerContent.getPaddingLeft(), toolbarHeight,
                        headerContent.getPaddingRight(), headerContent.getPaddingBottom());

                // The list layout's top margin is expected to be negative or zero. The collapsed
                // height becomes the toolbar height plus its absolute value, so a toolbar 150px
                // high with a margin of -40px collapses no lower than 190px.
                int miniTopMargin = ((ViewGroup.MarginLayoutParams) listLayout.getLayoutParams()).topMargin;
                collapsingToolbar.setMinimumHeight(toolbarHeight + (-miniTopMargin));

                return insets;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Lifecycle overrides from here to the end only wrap the super calls in performance
        // tracing hooks and add no behavior of their own.
        NBSTraceEngine.startTracingInFragment(MyInfoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MyInfoFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MyInfoFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MyInfoFragment.class.getName(), "com.elnoren.study.mine.MyInfoFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MyInfoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
