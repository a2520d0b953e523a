/*
 * Shows the user's institutions, each with its matched department and, where allowed, its classes,
 * in a list the user can leave with the toolbar back action or a swipe. The data comes from a
 * PersonalInfoViewModel shared with the host activity. When its unit-class LiveData changes, the
 * list is rebuilt from the view model's unit configs, profile departments and classes grouped by
 * school, then handed to UnitDeptAdapter. Views are found in onViewCreated, so onActivityCreated,
 * which reads the toolbar for insets, must run after it. When the host implements
 * WindowInsetProvider, system insets are added to the toolbar's top padding and the root's bottom
 * padding.
 */
package app.mine.info;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.study.mine.PersonalInfoViewModel;
import com.elnoren.study.mine.UnitDept;
import com.elnoren.study.mine.WindowInsetHelper;
import com.fanzhou.widget.SwipeBackLayout;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.client.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description: 用户机构列表
 * <p>
 */
@NBSInstrumented
public class UnitListFragment extends BaseFragment {

    /**
     * Only the left action is handled; it goes through the activity's back handling, so leaving
     * works like a normal back press.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * These three are set in onViewCreated and are null before it, so any method that touches the
     * toolbar, list or adapter must run afterwards.
     */
    public CToolbar toolbar;
    public RecyclerView recyclerView;
    public UnitDeptAdapter adapter;

    /**
     * Scoped to the host activity in onActivityCreated, so other screens in the same activity
     * share this data and any load already made.
     */
    public PersonalInfoViewModel viewModel;

    /**
     * Paddings recorded once, before any inset is applied. Each inset change adds to these bases
     * rather than to the current padding, so repeated changes never pile up.
     */
    public int topPadding;
    public int bottomPadding;

    public NBSTraceUnit traceUnit;

    /**
     * 刷新下机构，班级信息
     */
    public static void refreshUnitDepts(UnitListFragment listFragment) {
        listFragment.loadUnitDepts();
    }

    /**
     * Builds one UnitDept per unit config, in config order. The department is looked up by the
     * config's fid as a string. Classes are attached only when showCollegeClass is 0; otherwise
     * the class list is left unset. For example, fid 101 with showCollegeClass 0 and groups
     * {"101": [c1, c2]} gives a row with two classes, while fid 202 with no group entry gives an
     * empty list, not null. The profile LiveData must hold a value, since getValue() is
     * dereferenced directly.
     */
    private void loadUnitDepts() {
        List<UnitDept> items = new ArrayList<>();
        // 获取机构班级配置
        List<UserUnitItem> configs = viewModel.getUnitConfigItems();
        // 获取院系信息
        List depts = viewModel.getProfileLiveData().getValue().getDeptDesc();
        // 数据组切班级信息
        Map<String, List<UserUnitClass>> groupUnitClass = viewModel.groupClassesBySchool();
        for (UserUnitItem item : configs) {
            UnitDept unitDept = new UnitDept();
            unitDept.setUnit(item);
            unitDept.setDept(viewModel.findDept(item.getFid() + "", depts));
            if (item.getShowCollegeClass() == 0) {
                List<UserUnitClass> unitClassList = groupUnitClass.get(item.getFid() + "");
                if (unitClassList == null) unitClassList = new ArrayList<>();
                unitDept.setClazzList(unitClassList);
            }
            items.add(unitDept);
        }
        // The adapter's items are replaced as a whole and fully redrawn, so each refresh discards
        // the earlier rows.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public static UnitListFragment newInstance() {
        return new UnitListFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWindowInsets();
        viewModel = ViewModelProviders.of(getActivity()).get(PersonalInfoViewModel.class);
        // The observer is registered before the load check, so a load started here and a value
        // already present both reach the list through the same path.
        observeUserUnits();

        // Loads only when nothing has been loaded yet. If another screen in the activity already
        // fetched classes, the observer receives that value and no new load is started.
        if (viewModel.getUnitClassesLiveData().getValue() == null) {
            viewModel.loadUnitClasses();
        }
    }

    private void observeUserUnits() {
        // Bound to this fragment's lifecycle. The list passed in is ignored, and the rows are
        // rebuilt from the view model's current state.
        viewModel.getUnitClassesLiveData().observe(this, new Observer<List<UserUnitClass>>() {

            @Override
            public void onChanged(@Nullable List<UserUnitClass> userUnitClasses) {
                refreshUnitDepts(UnitListFragment.this);
            }
        });
    }

    private void setupWindowInsets() {
        // Adds the light status bar flag and keeps any flags already set on the root view.
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Taken before any inset is applied, so the bases are the layout's own paddings.
        topPadding = toolbar.getPaddingTop();
        bottomPadding = getView().getPaddingBottom();
        // Without a WindowInsetProvider host, no insets are applied and the paddings stay as
        // inflated.
        if (getActivity() instanceof WindowInsetProvider) {
            WindowInsetHelper helper = ((WindowInsetProvider) getActivity()).getInsetHelper();
            helper.bindListener(this, new WindowInsetListener() {
                @Override
                public void onInsetsChanged(WindowInsetHelper h) {
                    // Shall only run after the Fragment is actually added to an Activity
                    if (!UnitListFragment.this.isAdded()) return;
                    UnitListFragment.this.onWindowInsetsChanged(UnitListFragment.this, h);
                }
            });
            // Applied once right away, so the current insets take effect without waiting for a
            // change.
            applyWindowInsets(helper);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The NBSFragmentSession begin and end calls bracket the inflation and receive the same
        // two names.
        NBSFragmentSession.fragmentOnCreateViewBegin(UnitListFragment.class.getName(),
                "com.elnoren.study.mine.UnitDeptListFragment", container);
        View view = inflater.inflate(R.layout.fragment_unit_dept_list, container, false);
        // The inflated layout is wrapped in a SwipeBackLayout, and the wrapper is what gets
        // returned. getView() elsewhere is therefore the wrapper, so the status bar flag and the
        // bottom padding land on it.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View swipeView = swipeBackLayout.wrap(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(UnitListFragment.class.getName(),
                "com.elnoren.study.mine.UnitDeptListFragment");
        return swipeView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.personal_info_unit_list);
        toolbar.setOnActionClickListener(toolbarListener);
        recyclerView = view.findViewById(R.id.rv_unit_dept);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; rows appear only when loadUnitDepts runs after the class data arrives.
        adapter = new UnitDeptAdapter(new ArrayList<UnitDept>());
        recyclerView.setAdapter(adapter);
    }

    /**
     * 窗口区域变化
     */
    public static void onWindowInsetsChanged(UnitListFragment fragment, WindowInsetHelper helper) {
        fragment.applyWindowInsets(helper);
    }

    /**
     * Example: a base toolbar top padding of 0 with an inset top of 72 gives 72, and a later inset
     * of 48 gives 48, not 120. The other edges keep their current values.
     */
    private void applyWindowInsets(WindowInsetHelper helper) {
        toolbar.setPadding(toolbar.getPaddingLeft(), topPadding + helper.getTop(),
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        getView().setPadding(getView().getPaddingLeft(), getView().getPaddingTop(),
                getView().getPaddingRight(), bottomPadding + helper.getBottom());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the create-end mark follows it. The other
        // lifecycle hooks likewise bracket their super calls with NBSFragmentSession marks.
        NBSTraceEngine.startTracingInFragment(UnitListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(UnitListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(UnitListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(UnitListFragment.class.getName(),
                "com.elnoren.study.mine.UnitDeptListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(UnitListFragment.class.getName(),
                "com.elnoren.study.mine.UnitDeptListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(UnitListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(UnitListFragment.class.getName(), "com.elnoren.study.mine.UnitDeptListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, UnitListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
