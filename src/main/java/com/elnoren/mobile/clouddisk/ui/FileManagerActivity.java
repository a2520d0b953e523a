/*
 * Lets the user browse external storage and pick up to a set number of local files, then hands
 * them to UploadListActivity for upload. After optional real-name verification and a
 * storage-permission callback, initData reads the upload settings from the launch intent and scans
 * the storage root. Each finished scan fills fileList for the adapter and pushes its listing onto
 * dirStack, so back navigation can reuse a parent's listing without rescanning. Selections live in
 * selectedFiles, which the adapter queries through selectionListener and which drives the
 * toolbar's confirm button and the total size label.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import common.app.data.scan.FileScanTask;
import common.app.data.scan.ScanConfig;
import app.common.util.ToastUtils;
import core.common.library.activity.BaseActivity;
import common.app.module.auth.LoginChecker;
import common.app.module.files.FileListAdapter;
import common.app.module.files.FileSizeUtils;
import lib.core.base.ResourceUtils;
import e.o.AppConfig;
import common.async.AsyncCallback;
import common.base.util.ToastHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

@NBSInstrumented
public class FileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private CToolbar toolbar;
    private View emptyFolderView;
    private View waitView;
    private TextView pathView;
    private TextView sizeView;
    private View topView;
    private File currentDir;
    /**
     * One listing per loaded directory, pushed when its scan finishes; its depth follows how many
     * directories the user has descended into since the root.
     */
    private Stack<List<ImportFileInfo>> dirStack;
    private List<ImportFileInfo> fileList;
    private FileListAdapter adapter;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private FileScanTask loadTask;

    /**
     * Created with the field so updateSelectionUi can run from bindViews before initData has run.
     */
    private Set<ImportFileInfo> selectedFiles = new HashSet<>();

    /**
     * Read from the launch intent in initData and passed through unchanged to UploadListActivity
     * under the same keys.
     */
    private String destination;
    private String uploadConfig;
    private String uploadParams;
    private String folderId;
    private String shareId;
    private String fid;


    private int mode;
    /**
     * Upper bound on selectedFiles; the intent value replaces this default of 20.
     */
    private int maxCount = 20;
    /**
     * Request code for the upload screen, matched in onActivityResult to forward its result.
     */
    public static final int REQUEST_UPLOAD = 32920;


    public NBSTraceUnit _nbs_trace;

    private void requestStoragePermission() {
        // The callback receives a boolean: true continues into initData, false shows a toast and
        // closes the screen, so no scan ever starts without it.
        new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        initData();
                    } else {
                        ToastUtils.show(FileManagerActivity.this, R.string.fz_permission_write_external_storage);
                        finish();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(FileManagerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        // Views are bound first so the toolbar and size label exist before any callback touches
        // them.
        bindViews();
        // When real-name verification is required, the storage step waits for onVerified, and
        // cancelling closes the screen.
        if (AppConfig.realNameRequired) {
            LoginChecker.check(this, "根据国家相关法律法规，需【实名认证】才能上传文件", new LoginChecker.OnVerifiedListener() {
                @Override
                public void onVerified() {
                    requestStoragePermission();
                }
            }, new LoginChecker.OnCancelListener() {
                @Override
                public void onCancel() {
                    FileManagerActivity.this.finish();
                }
            });
        } else {
            requestStoragePermission();
        }


        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Stored as an ordinal of the cloud type enum, not the enum itself, so it can travel as an int
     * extra.
     */
    private int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();

    /**
     * Builds the list state and adapter, then copies every upload setting out of the intent;
     * fileList is shared with the adapter, so later code mutates it in place and notifies instead
     * of replacing it.
     */
    private void initData() {
        initAnimations();
        fileList = new ArrayList<>();
        dirStack = new Stack<>();
        adapter = new FileListAdapter(this, fileList);
        adapter.setSelectionListener(selectionListener);
        listView.setAdapter(adapter);

        Intent intent = this.getIntent();
        if (intent != null) {
            String path = intent.getStringExtra("path");

            destination = intent.getStringExtra("destination");
            uploadConfig = intent.getStringExtra("uploadConfig");
            uploadParams = intent.getStringExtra("uploadParams");
            mode = intent.getIntExtra("mode", 0);
            folderId = intent.getStringExtra("folderId");
            shareId = intent.getStringExtra("shareId");
            fid = intent.getStringExtra("fid");
            maxCount = intent.getIntExtra("maxCount", 20);
            yunPanType = intent.getIntExtra("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());

            fid = intent.getStringExtra("fid");


            // Only when no path extra is given is the external storage root scanned.
            if (path == null) {
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                loadDirectory(new File(rootPath));
            }
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolBar);
        toolbar.getLeftAction().setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.cl_ic_toolbar_close_left_24dp, 0, 0, 0);
        toolbar.getTitleView().setText(getResources().getString(R.string.local_upload));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(R.string.positive));
        toolbar.setOnActionClickListener(toolbarListener);
        pathView = findViewById(R.id.tvPath);
        emptyFolderView = findViewById(R.id.vEmptyFolder);
        listView = findViewById(R.id.lvFiles);
        waitView = findViewById(R.id.pbWait);
        sizeView = findViewById(R.id.tvSize);
        topView = findViewById(R.id.lltopView);
        listView.setOnItemClickListener(this);

        // Puts the confirm button in its disabled state before anything is selected.
        updateSelectionUi();
    }

    /**
     * Both animations toggle topView at their start, so the view shows for the whole fade-in and
     * vanishes as soon as a fade-out begins.
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), ResourceUtils
                .getResId(this, "anim", "alpha_fade_in"));
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), ResourceUtils
                .getResId(this, "anim", "alpha_fade_out"));
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
    }

    @SuppressWarnings("unused")
    private void animateFadeVisibility(final View v, boolean flag) {
        if (flag) {
            if (v.getVisibility() != View.VISIBLE) {
                Animation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        v.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                v.startAnimation(animation);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        v.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                v.startAnimation(animation);
            }
        }
    }

    @SuppressWarnings("unused")
    private void animateSlideVisibility(final View v, boolean flag, int direction) {
        if (flag) {
            if (v.getVisibility() != View.VISIBLE) {
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        direction, Animation.RELATIVE_TO_SELF, 0);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        v.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                v.startAnimation(animation);
            }
        } else {
            if (v.getVisibility() == View.VISIBLE) {
                Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                        0, Animation.RELATIVE_TO_SELF, direction);
                animation.setDuration(400);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        v.setVisibility(View.GONE);
                    }
                });
                v.startAnimation(animation);

            }
        }
    }

    /**
     * The adapter asks isSelected for each row's check state and reports changes through
     * onSelectionChanged.
     */
    private FileListAdapter.SelectionListener selectionListener = new FileListAdapter.SelectionListener() {

        @Override
        public boolean isSelected(ImportFileInfo info) {
            return selectedFiles.contains(info);
        }

        @Override
        public void onSelectionChanged(boolean checked, ImportFileInfo info) {
            if (checked) {
                // With maxCount 20 and 20 already selected, a 21st check is refused; the set is
                // unchanged and the refreshed list redraws that row from isSelected as unchecked.
                if (selectedFiles.size() >= maxCount) {
                    ToastHelper.show(FileManagerActivity.this, "最多只能选择" + maxCount + "个文件哦");
                    // refresh so the rejected item's checkbox is unchecked again
                    adapter.notifyDataSetChanged();
                } else {
                    selectedFiles.add(info);
                }
            } else {
                selectedFiles.remove(info);
            }

            // Runs after every change, including a refused one, so the button and size stay in
            // step with the set.
            updateSelectionUi();
        }
    };


    /**
     * Empty selection shows a grey, disabled confirm; otherwise the button shows the count and the
     * label shows the summed length of all selected files.
     */
    private void updateSelectionUi() {
        if (selectedFiles.isEmpty()) {
            toolbar.getRightAction().setText("确定");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.gray_b2b2b2));
            toolbar.getRightAction().setEnabled(false);
            sizeView.setText("");
        } else {
            toolbar.getRightAction().setText("确定(" + selectedFiles.size() + ")");
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
            toolbar.getRightAction().setEnabled(true);
            // Files of 1024 and 2048 bytes sum to 3072, which FileSizeUtils.format turns into the
            // label text; on any exception the label keeps its previous text.
            long size = 0;
            try {
                for (ImportFileInfo info : selectedFiles) {
                    size += info.length();
                }

                String formatSize = FileSizeUtils.format(size);
                sizeView.setText(formatSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives scan results for one directory: items arrive one by one during the scan and are
     * shown only once it finishes.
     */
    public class FileLoadTask extends AsyncCallback {
        /**
         * Holds this scan's items; the same list object is pushed onto dirStack, so it must not be
         * reused for another scan.
         */
        public List<ImportFileInfo> l = new ArrayList<ImportFileInfo>();

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Shows the progress view and hides the empty-folder view while scanning.
            waitView.setVisibility(View.VISIBLE);
            emptyFolderView.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (l.isEmpty()) {
                emptyFolderView.setVisibility(View.VISIBLE);
            } else {
                emptyFolderView.setVisibility(View.GONE);
                fileList.addAll(l);
                adapter.notifyDataSetChanged();
            }
            // Pushed even when empty, so every loaded directory, including an empty one, has a
            // stack entry for back navigation to pop.
            dirStack.push(l);
            waitView.setVisibility(View.GONE);
        }

        @Override
        public void onUpdateProgress(Object info) {
            super.onUpdateProgress(info);
            if (info != null) {
                // Null updates are skipped, so only real entries reach the listing.
                l.add((ImportFileInfo) info);
            }
        }

    }

    private String parentPath(String path) {
        if (path.equals("/")) {
            return "";
        } else {
            return path.substring(0, path.lastIndexOf("/") - 1);
        }
    }

    /**
     * Clears the visible list and refreshes at once so the old directory disappears before the new
     * scan's results arrive.
     */
    private void loadDirectory(File dir) {
        currentDir = dir;
        pathView.setText(currentDir.getAbsolutePath());
        fileList.clear();
        adapter.notifyDataSetChanged();
        loadFiles(dir.getAbsolutePath());
    }

    private void loadFiles(String path) {
        // stop a scan that is still running before starting a new one
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new FileScanTask();
        loadTask.setCallback(new FileLoadTask());
        // Uses the default scan configuration built from a fresh ScanConfig.
        ScanConfig task = new ScanConfig();
        loadTask.setConfig(task.build());
        loadTask.execute(path);
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {

        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Left action closes; right action proceeds only when at least one file is selected.
            if (v == FileManagerActivity.this.toolbar.getLeftAction()) {
                finish();
            } else if (v == FileManagerActivity.this.toolbar.getRightAction()) {
                if (selectedFiles.isEmpty()) {
                    return;
                } else {
                    Intent intent = new Intent(FileManagerActivity.this, UploadListActivity.class);
                    // Copies the set into an ArrayList, which can be passed as a Serializable
                    // extra.
                    List<ImportFileInfo> infos = new ArrayList<ImportFileInfo>();
                    infos.addAll(selectedFiles);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectFile", (Serializable) infos);
                    bundle.putInt("mode", mode);
                    bundle.putString("destination", destination);
                    bundle.putString("uploadConfig", uploadConfig);
                    bundle.putString("uploadParams", uploadParams);
                    bundle.putString("folderId", folderId);
                    bundle.putString("shareId", shareId);
                    bundle.putString("fid", fid);
                    bundle.putInt("yunPanType", yunPanType);

                    bundle.putString("fid", fid);

                    intent.putExtras(bundle);
                    // Launched for a result so a completed upload can close this screen too.
                    startActivityForResult(intent, REQUEST_UPLOAD);
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(ResourceUtils.getResId(this, "anim", "scale_in_left"),
                ResourceUtils.getResId(this, "anim", "slide_out_right"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful upload that returned data is passed on to the caller and closes this
        // screen; otherwise the user stays here to pick again.
        if (requestCode == REQUEST_UPLOAD && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (currentDir != null && !currentDir.getAbsolutePath().equals(
                Environment.getExternalStorageDirectory().getAbsolutePath())) {
            // For root, then A, then B, the stack holds three listings; back from B pops B's and
            // peeks A's, shown at once without a scan.
            if (!dirStack.isEmpty()) {
                dirStack.pop();
            }
            emptyFolderView.setVisibility(View.GONE);
            currentDir = currentDir.getParentFile();
            pathView.setText(currentDir.getAbsolutePath());
            // reuse the cached listing of the parent directory when there is one
            if (!dirStack.isEmpty()) {
                fileList.clear();
                fileList.addAll(dirStack.peek());
                adapter.notifyDataSetChanged();
            } else {
                // When no listing is left to reuse, the parent directory is scanned again, which
                // also pushes a fresh entry.
                loadDirectory(currentDir);
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        File file = fileList.get(position);
        if (file.isFile()) {
            CheckBox cb = view.findViewById(R.id.cb_selector);
            // This handler never changes selectedFiles itself; it only flips the row's checkbox,
            // and a folder opens instead.
            cb.setChecked(!cb.isChecked());
        } else {
            loadDirectory(file);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onResume() {
        // Lifecycle overrides wrap the super call with tracing hooks and add no screen logic.
        NBSAppInstrumentation.activityResumeBeginIns(FileManagerActivity.class.getName());
        super.onResume();

        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(FileManagerActivity.class.getName());
        super.onStart();

        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(FileManagerActivity.class.getName());
        super.onRestart();

        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(FileManagerActivity.class.getName());
        super.onStop();
    }

}
