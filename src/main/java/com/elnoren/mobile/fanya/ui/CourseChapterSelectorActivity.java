/*
 * Lets the user pick chapters from a course's chapter tree and hands the picks back to the caller.
 * onCreate reads the course from the intent extras and builds the list. loadCourse then fetches
 * the chapters through CourseRepository and refills the chapters list that the adapter shows. The
 * picks live in selectedChapters. The adapter reads it through selectionListener, and item clicks,
 * the select-all action and the cascading adds and removes all edit it. After each edit,
 * updateActionButtons refreshes the toolbar. Tapping done stores the picks in ChapterManager and
 * finishes with RESULT_OK, and onDestroy clears ChapterManager.
 */
package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import core.common.library.activity.BaseActivity;
import app.core.library.network.ApiResult;
import com.campus.mobile.classroom.repository.CourseRepository;
import shared.app.mobile.security.sign.SignHelper;
import shared.app.mobile.teaching.ui.ChapterAdapter;
import e.g.u.q0.t.ChapterManager;
import app.verify.VerifyListener;

import java.util.ArrayList;

@NBSInstrumented
public class CourseChapterSelectorActivity extends BaseActivity {

    public CToolbar titleBar;
    public View loadingView;
    public Course course;
    public SwipeRecyclerView chapterList;
    public View reloadView;
    public NBSTraceUnit traceUnit;

    /**
     * This same list object is handed to the adapter in initViews, so setCourse must refill it in
     * place rather than assign a new list.
     */
    public ArrayList<Knowledge> chapters = new ArrayList<>();
    /**
     * Picks are kept in selection order, and membership checks go through List.contains, so they
     * depend on how Knowledge defines equality.
     */
    public ArrayList<Knowledge> selectedChapters = new ArrayList<>();

    public ChapterAdapter adapter;

    /**
     * A layer-1 row flips its own checkbox and refreshes the toolbar. Any deeper row opens the
     * chapter detail screen and leaves the selection untouched.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Knowledge knowledge = (Knowledge) adapter.getItem(position);
            if (knowledge.layer == 1) {
                CheckBox cb = itemView.findViewById(R.id.cbSelector);
                if (null != cb) {
                    cb.setChecked(!cb.isChecked());
                }
                adapter.notifyDataSetChanged();
                updateActionButtons();
            } else {
                openChapterDetail(knowledge);
            }
        }
    };

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar v, View action) {
            // Done returns only when something is picked; with an empty selection the tap does
            // nothing.
            if (action == titleBar.getRightAction()) {
                if (selectedChapters.size() > 0) {
                    returnSelection();
                }
            } else if (action == titleBar.getLeftAction2()) {
                // Select-all acts as a toggle. If every chapter is already chosen it clears the
                // selection; otherwise it replaces the selection with all chapters, so repeated
                // taps never pile up duplicates.
                if (isAllSelected()) {
                    selectedChapters.clear();
                    adapter.notifyDataSetChanged();
                } else {
                    selectedChapters.clear();
                    selectedChapters.addAll(collectAllChapters());
                    adapter.notifyDataSetChanged();
                }
                updateActionButtons();
            } else if (action == titleBar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    /**
     * Compares counts, not contents: 3 chapters with 3 selected entries count as all selected.
     * With no chapters loaded it returns false, so the button reads select all.
     */
    private boolean isAllSelected() {
        return collectAllChapters().size() > 0 && selectedChapters.size() == collectAllChapters().size();
    }

    /**
     * Returns a fresh copy of chapters, so adding it to selectedChapters never shares the
     * adapter's list object.
     */
    private ArrayList<Knowledge> collectAllChapters() {
        ArrayList<Knowledge> allChapters = new ArrayList<>();
        allChapters.addAll(chapters);
        return allChapters;
    }

    public ChapterAdapter.SelectionListener selectionListener = new ChapterAdapter.SelectionListener() {
        @Override
        public boolean isSelected(Knowledge knowledge) {
            return selectedChapters.contains(knowledge);
        }

        @Override
        public void onSelectionChanged(boolean selected, Knowledge knowledge) {
            if (selected) {
                selectedChapters.add(knowledge);
                if (knowledge.layer == 1) {
                    if (!selectedChapters.isEmpty()) {
                        addDescendants(knowledge);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (knowledge.layer == 1) {
                    removeDescendants(knowledge);
                }
                selectedChapters.remove(knowledge);
            }
            adapter.notifyDataSetChanged();
            updateActionButtons();
        }
    };

    /**
     * Runs after every selection change. The second left action switches between select all and
     * cancel select all. Done shows the count, for example done(3) with three picks, and turns
     * grey with no count when nothing is picked.
     */
    private void updateActionButtons() {
        if (isAllSelected()) {
            titleBar.getLeftAction2().setText(getString(R.string.public_cancel_select_all));
            titleBar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            titleBar.getLeftAction2().setVisibility(View.VISIBLE);
        } else {
            titleBar.getLeftAction2().setText(getString(R.string.public_select_all));
            titleBar.getLeftAction2().setTextColor(Color.parseColor("#0099FF"));
            titleBar.getLeftAction2().setVisibility(View.VISIBLE);
        }

        if (selectedChapters.size() > 0) {
            titleBar.getRightAction().setText(getString(R.string.comment_done) + "(" + selectedChapters.size() + ")");
            titleBar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
            titleBar.getRightAction().setVisibility(View.VISIBLE);
        } else {
            titleBar.getRightAction().setText(getString(R.string.comment_done));
            titleBar.getRightAction().setTextColor(Color.parseColor("#999999"));
            titleBar.getRightAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before loadCourse, because the load observer and setCourse use titleBar,
     * loadingView and reloadView. The adapter is bound to the shared chapters list here.
     */
    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setOnActionClickListener(toolbarListener);
        titleBar.getRightAction().setVisibility(View.VISIBLE);
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        chapterList = findViewById(R.id.lv_chapter);
        chapterList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChapterAdapter(this, chapters);
        adapter.setSelectionListener(selectionListener);
        chapterList.setOnItemClickListener(itemClickListener);
        chapterList.setAdapter(adapter);
        updateActionButtons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing hooks wrap the lifecycle calls here and in the overrides below; the screen logic
        // sits between them.
        NBSTraceEngine.startTracing(CourseChapterSelectorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_selector);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // course stays null when there are no extras, and loadCourse reads course.id, so the
            // caller has to supply the "course" extra.
            course = (Course) bundle.get("course");
        }
        initViews();
        loadCourse();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared ChapterManager state when the screen is destroyed; returnSelection
        // also writes its selection there.
        ChapterManager.getInstance().clear();
    }

    /**
     * Walks the subtree depth first. Each descendant is removed and then re-added, so a child that
     * was already picked appears once and moves to the end of the list rather than being counted
     * twice.
     */
    private void addDescendants(Knowledge k) {
        for (Knowledge knowledge : k.childList) {
            selectedChapters.remove(knowledge);
            selectedChapters.add(knowledge);
            if (!knowledge.childList.isEmpty()) {
                addDescendants(knowledge);
            }
        }
    }

    /**
     * Removes every descendant at any depth, depth first, mirroring addDescendants.
     */
    private void removeDescendants(Knowledge k) {
        for (Knowledge knowledge : k.childList) {
            selectedChapters.remove(knowledge);
            if (!knowledge.childList.isEmpty()) {
                removeDescendants(knowledge);
            }
        }
    }

    private void loadCourse() {
        // The request signature is built from the current account's uid and the course id.
        String enc = SignHelper.getInstance(this).createEnc(AccountManager.getInstance().getAccount().getUid(), course.id);
        // When verification completes, the whole load is retried by calling loadCourse again,
        // which also registers a new observer.
        CourseRepository.getInstance().loadCourseChapters(course.id, enc, this, new VerifyListener() {

            @Override
            public void onComplete() {
                loadCourse();
            }
        }).observe(this, new Observer<ApiResult<Course>>() {
            @Override
            public void onChanged(@Nullable ApiResult<Course> apiResult) {
                // Loading shows the overlay. Success hides it and applies the data. Error hides
                // it and shows the reload view.
                if (apiResult.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (apiResult.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    setCourse(apiResult.data);
                } else if (apiResult.isError()) {
                    loadingView.setVisibility(View.GONE);
                    setCourse(null);
                }
            }
        });
    }

    /**
     * A null course shows the reload view, whose click repeats loadCourse. A non-null course
     * replaces the title and the chapter contents and hides the reload view.
     */
    private void setCourse(Course course) {
        if (null != course) {
            this.course = course;
            showTitle();
            chapters.clear();
            chapters.addAll(this.course.chapterList);
            adapter.notifyDataSetChanged();
            reloadView.setVisibility(View.GONE);
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadCourse();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    private void showTitle() {
        titleBar.getTitleView().setText(course.name);
    }

    private void openChapterDetail(Knowledge knowledge) {
        // Layer-1 chapters are for selecting and are never opened; the item click already routes
        // them elsewhere.
        if (knowledge.layer == 1) return;
        Intent intent = new Intent(this, ChapterDetailActivity.class);
        intent.putExtra("knowledgeId", knowledge.id);
        intent.putExtra("courseId", course.id);
        intent.putExtra("comefrom", "watch");
        intent.putExtra("singleBrowse", true);
        intent.putExtra("isMirror", course.isMirror);
        startActivity(intent);
    }

    private void returnSelection() {
        // The selection travels back through ChapterManager, keyed with the course; the result
        // itself carries no data.
        ChapterManager.getInstance().setSelectedChapters(course, selectedChapters);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseChapterSelectorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseChapterSelectorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseChapterSelectorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseChapterSelectorActivity.class.getName());
        super.onStop();
    }
}
