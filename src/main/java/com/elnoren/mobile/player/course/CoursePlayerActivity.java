/*
 * Plays a course video and keeps both the server and local storage up to date on how far the
 * learner has watched. onCreate takes a CoursePlayerData handed over through EventCache, and
 * CourseViewModel parses it. Playback starts only after the quiz data loads and any
 * face-recognition page lets it continue; loadVideo then plays either a downloaded local file or
 * the selected network line. Once the player is prepared, the saved position is restored and a
 * START report is sent. progressHandler then fires MSG_REPORT_PROGRESS every report interval to
 * send PLAYING reports, while pause, stop, seek, completion and clarity switches send their own
 * typed reports, and local progress is saved as playback advances and whenever the activity
 * pauses.
 */
package com.elnoren.mobile.player.course;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.video.VideoLineBean;
import com.elnoren.mobile.R;
import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CommiteProgressType;
import com.elnoren.mobile.player.course.model.CoursePlayerData;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.mobile.player.course.view.AudioView;
import com.elnoren.mobile.player.course.view.VideoTestView;
import com.elnoren.mobile.player.course.viewmodel.CourseViewModel;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.fanzhou.loader.Result;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.main.base.log.Logger;
import base.app.core.permission.BroadcastPermission;
import app.common.util.ToastUtils;
import core.common.library.activity.BaseActivity;
import base.app.core.ui.MessageActivity;
import app.common.util.StringUtils;
import base.app.course.web.page.client.monitor.ClientConflictMonitor;
import base.app.media.action.MediaActions;
import base.app.media.config.MediaConfig;
import app.cache.EventCache;
import base.app.mobile.face.timer.FaceCollectTimer;
import base.app.mobile.note.editor.NoteEditorLauncher;
import base.app.mobile.playback.common.CourseRecordEvent;
import base.app.mobile.playback.common.OnTouchSurfaceListener;
import app.verify.VerifyListener;
import base.app.player.callback.listener.ClaritySwitchListener;
import base.app.player.callback.listener.LoadMoreListener;
import base.app.player.callback.listener.PlayerCallbackAdapter;
import base.app.player.callback.listener.ShotListener;
import base.app.player.callback.listener.ToggleListener;
import base.app.player.dialog.WifiDialogClickListener;
import app.core.video.player.VideoPlayerOptions;
import lib.mobile.app.download.task.WindowInsetListener;
import base.common.storage.DirectoryManager;
import app.core.common.text.TextUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;
import org.json.JSONObject;

/**
 * 课程视频播放界面
 */
@NBSInstrumented
public class CoursePlayerActivity extends BaseActivity {

    /**
     * Request code used by openWebViewer when it opens the face-collection page; results for it
     * come back through onActivityResult and are forwarded to FaceCollectManager.
     */
    public static final int REQUEST_WEB_VIEWER = 35191;
    public static final int INITIAL_INDEX = 0;
    public static final int FIRST_INDEX = 1;
    public static final int SEEK_THRESHOLD_MS = 2000; // 本地保存进度的间隔阈值（毫秒）
    /**
     * What value handled by progressHandler. Every pending one is dropped by
     * removeMessages whenever reporting stops, so at most one report loop is
     * pending at a time.
     */
    public static final int MSG_REPORT_PROGRESS = 43521; // 上报进度的消息码

    public NBSTraceUnit traceUnit;

    private CourseVideoPlayer videoPlayer; // 视频播放器
    private CourseViewModel viewModel; // ViewModel实例
    private WindowInsetListener windowInsetListener;

    private String webPageId; // web页面ID
    private String videoJson; // 视频详情数据
    private String comeFrom; // 来源标识
    /**
     * Set from the decrypt result of a downloaded file and passed to viewModel.onPlayerDestroyed
     * when the activity is destroyed.
     */
    private boolean isEncrypted = false; // 视频是否已加密

    private LineAndClarityView clarityView; // 线路&清晰度视图
    private AudioView audioView; // 音频播放视图
    private VideoTestView testView; // 视频小测视图

    private BroadcastReceiver closeSystemDialogsReceiver;
    private BroadcastReceiver closeVideoReceiver;

    private int seekPosition = 0; // 上次本地保存的进度(毫秒)
    private int selectLinePosition = 0; // 默认线路
    private int selectClarityPosition = 0; // 默认清晰度
    /**
     * Position in milliseconds where the current drag began, sent as the second progress value of
     * every DRAG report; it is set on surface touch down and on seek start.
     */
    private int dragProgress = 0; // 拖拽进度
    /**
     * The network-error dialog, built once and reused so that repeated play errors do not stack
     * several dialogs.
     */
    private CustomerDialog dialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CoursePlayerActivity.class.getName());
        super.onCreate(savedInstanceState);
        setNavigationBarColor2(this);
        setContentView(R.layout.layout_course_video_player);
        // webPageId later identifies the page when capture-based face collection starts.
        this.webPageId = getIntent().getStringExtra("webPageId");
        // Order matters: the player and its listeners must exist before initCourseViewModel,
        // because the parse observer configures videoPlayer and may start playback.
        initPlayer();
        initCourseViewModel();
        // Announces that the player opened through a broadcast that carries no extras.
        sendLocalBroadcast(MediaActions.ACTION_PLAYER_OPENED, null);
        registerHomeKeyReceiver();
        registerCloseVideoReceiver();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * 将导航栏设为黑色
     */
    public static void setNavigationBarColor2(Activity activity) {
        // Below API level 23 this returns early and leaves the navigation bar unchanged.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        activity.getWindow().setNavigationBarColor(-16777216);
    }

    /**
     * 初始化播放器及相关配置
     */
    private void initPlayer() {
        videoPlayer = findViewById(R.id.cvPlayer); // 视频播放器
        clarityView = createClarityView(); // 线路和清晰度切换视图
        // The options are built once and applied to videoPlayer by build(); the callbacks
        // registered here (PlayerCallback, ProgressCallback, clarityChangeListener) drive all
        // progress reporting, and the toolbar back button goes through onBackPressed like the
        // system back key.
        new VideoPlayerOptions()
                .setDismissControlTime(4000)
                .setBackClosesFullscreen(true)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        onBackPressed();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                }) // 返回按钮点击事件回调
                .setSeekOnLongPress(true)
                .setShowFullscreenButton(true)
                .setLooping(false)
                .setRotateWithSystem(false)
                .setToggleListener(new ToggleListener() {
                    @Override
                    public void onToggle(View v, boolean isOpen) {
                    }
                })
                .setShowHelpDialog(true)
                .setStartPaused(false)
                .setNeedLockFull(true)
                .setRotateWithSystem(true)
                .setPlayerCallback(new PlayerCallback())
                .setProgressListener(new ProgressCallback())
                .setClaritySwitchListener(clarityChangeListener)
                .build(videoPlayer);
        // Surface touches record the drag origin and report gesture seeks; see
        // playerStateListener.
        videoPlayer.setOnTouchSurfaceListener(playerStateListener);
        // Answering the mobile-network prompt either starts reporting or closes the activity.
        videoPlayer.setWifiDialogClickListener(wifiDialogListener);

        videoPlayer.setContainerSize(650, 500);
        // The note button may be absent from the layout, so it is wired, and later shown, only
        // when present; the screenshot button is used without such a check.
        if (videoPlayer.getWriteNoteButton() != null) {
            videoPlayer.getWriteNoteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    openNoteEditor();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        videoPlayer.getShotScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The captured frame comes back in onShot and is written out by saveScreenshot,
                // which first asks for the storage permission.
                videoPlayer.takeScreenshot(new ShotListener() {

                    @Override
                    public void onShot(Bitmap bitmap) {
                        // 保存到本地
                        saveScreenshot(bitmap);
                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The more panel holds the report entry, which opens GroupReportActivity through
        // openGroupReport.
        videoPlayer.setMoreView(createMoreView());
    }

    private void initCourseViewModel() {
        // 创建 ViewModel
        viewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        // The entry is removed right after being read, so it is consumed once; an activity created
        // again without a fresh entry finds nothing and finishes at once.
        Object obj = EventCache.getInstance().get("CoursePlayer");
        EventCache.getInstance().remove("CoursePlayer");
        if (obj == null) {
            finish();
            return;
        }
        CoursePlayerData coursePlayerData = (CoursePlayerData) obj;
        String videoJson = coursePlayerData.getVideoJson();
        String title = coursePlayerData.getVideoTitle();
        comeFrom = coursePlayerData.getComeFrom();
        // The observer runs each time a parsed CourseVideo is published: casting may finish the
        // activity, which then loads nothing more; capture settings may hold back playback through
        // shouldPlay, and loadPlayerData then fetches config, quiz data and play info.
        viewModel.parseVideo(videoJson, title)
                .observe(this, new Observer<CourseVideo>() {
                    @Override
                    public void onChanged(@Nullable CourseVideo video) {
                        castToScreen();
                        if (isFinishing()) {
                            return;
                        }
                        handleCaptureConfig(video);
                        // Fast-forward permission comes from the video itself; speed control comes
                        // from the view model.
                        videoPlayer.setCanTraceAfter(video.isFastforward());
                        videoPlayer.setCanSpeed(viewModel.isSpeedEnabled());
                        loadPlayerData();
                    }
                });
        // Kept so that each successful report can post a CourseRecordEvent carrying this raw JSON.
        this.videoJson = videoJson;
    }

    /**
     * 处理抓拍和人脸识别配置
     *
     * @param video 课程视频
     */
    private void handleCaptureConfig(@Nullable final CourseVideo video) {
        // Capture config takes priority: when it is present, face collection starts after a
        // one-second delay and playback goes on. Otherwise faceRecConfig is parsed as JSON. With
        // "enable" equal to 1 and a non-empty "faceCollectUrl", the page opens, FaceCollectTimer
        // reopens it every "internalTime", and shouldPlay turns false so the quiz-data observer
        // will not start the video. Playback then waits for onReceiveMessage. Malformed JSON is
        // only printed, and playback proceeds.
        if (!StringUtils.isEmpty(video.getCaptureConfig())) {
            // Posted on progressHandler, so removeCallbacksAndMessages(null) in onDestroy also
            // cancels a collection that has not started yet.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FaceCollectManager.getInstance()
                            .startCollect(webPageId, 1, CoursePlayerActivity.this, video.getCaptureConfig());
                }
            }, 1000L);
        } else if (!StringUtils.isEmpty(video.getFaceRecConfig())) {
            try {
                JSONObject config = new JSONObject(video.getFaceRecConfig());
                // The default of -1 makes a missing "enable" key count as disabled.
                int enable = config.optInt("enable", -1);
                final String faceCollectUrl = config.optString("faceCollectUrl");
                long internalTime = config.optLong("internalTime");
                if (enable == 1 && StringUtils.isNotEmpty(faceCollectUrl)) {
                    openWebViewer(faceCollectUrl);
                    FaceCollectTimer.getInstance().setInterval(internalTime);
                    FaceCollectTimer.getInstance().setListener(new FaceCollectTimer.Listener() {
                        @Override
                        public void onTimeUp() {
                            openWebViewer(faceCollectUrl);
                        }
                    });
                    shouldPlay = false;
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 生成线路、清晰度视图
     *
     * @return 线路、清晰度视图
     */
    private LineAndClarityView createClarityView() {
        LineAndClarityView view = new LineAndClarityView(getApplicationContext());
        // 设置清晰度变化监听
        view.setOnChangeVideoLineListener(new LineAndClarityView.OnChangeVideoLineListener() {
            @Override
            public void onChangeVideoLine(VideoLineBean videoLineBean) {
                if (videoLineBean == null) {
                    return;
                }
                // 切换线路和清晰度,刚开始播放不需要切换信息
                if (!videoPlayer.isPaused() && !videoPlayer.isPlaying()) {
                    // Neither paused nor playing means no playback has started, so the line is set
                    // up from scratch; otherwise switchClarity swaps the source on the running
                    // player.
                    playClarity(videoLineBean);
                } else {
                    videoPlayer.switchClarity(buildClarityItem(videoLineBean));
                }
                videoPlayer.getTvClarity().setText(videoLineBean.getPx());

                // Captured before the switch so clarityChangeListener.onSwitched can tell whether
                // the switch changed the player state.
                currentState = videoPlayer.getCurrentState();
                // Source type 1 is shown with the audio view over the video and without the center
                // play button; any other type clears and hides that layer.
                if (videoLineBean.getSourcetype() == 1) {
                    showAudioView();
                    videoPlayer.setShowCenterPlayButton(false);
                } else {
                    videoPlayer.setShowCenterPlayButton(true);
                    videoPlayer.getSelfLayout().removeAllViews();
                    videoPlayer.getSelfLayout().setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    private View createMoreView() {
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(R.layout.view_courseplayer_report, null);
        TextView tvReport = view.findViewById(R.id.tvReport);
        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openGroupReport();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return view;
    }

    private int currentState;

    // 视频清晰度切换监听器
    private ClaritySwitchListener clarityChangeListener = new ClaritySwitchListener() {
        // Records the now-selected line and clarity as the fallback for a later failed switch.
        // Reporting restarts only when the player state differs from the one captured before the
        // switch and the player is playing, for example after a switch made while idle ends in
        // playback.
        @Override
        public void onSwitched(ClarityItem item) {
            selectLinePosition = clarityView.getSelectLinePosition();
            selectClarityPosition = clarityView.getSelectClarityPosition();
            int msg = videoPlayer.getCurrentState();
            if (currentState != msg && videoPlayer.isPlaying()) {
                startProgressReporting();
            }
            currentState = msg;
        }

        // The positions restored here are the ones recorded in onPrepared or at the last
        // successful switch.
        @Override
        public void onSwitchFailed(ClarityItem item) {
            // 如果切换线路失败则回显到上一个线路和清晰度
            clarityView.setSelectLinePosition(selectLinePosition);
            clarityView.setSelectClarityPosition(selectClarityPosition);
        }
    };

    /**
     * 打开举报页面
     */
    private void openGroupReport() {
        // Returns when no video has been parsed yet, since the report needs the video's object id
        // and title.
        CourseVideo video = viewModel.getCourseVideo();
        if (video == null) {
            return;
        }
        Intent intent = new Intent(CoursePlayerActivity.this, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        // The report is typed "clouddisk", and its content is the JSON built by
        // buildReportContent, or an empty string if that fails.
        bundle.putString("type", "clouddisk");
        bundle.putString("sourceIdstr", video.getObjectid());
        bundle.putString("sourceContent", buildReportContent(video));
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    private void showAudioView() {
        // The audio view is created once and reused; tapping it calls applyDefaultLine.
        if (audioView == null) {
            audioView = new AudioView(this);
            audioView.setClickListener(new AudioView.OnAudioClickListener() {
                @Override
                public void onAudioClick() {
                    applyDefaultLine();
                }
            });
        }
        // Clearing the layout first keeps a single child in it even after repeated calls.
        videoPlayer.getSelfLayout().removeAllViews();
        videoPlayer.getSelfLayout().addView(audioView);
        videoPlayer.getSelfLayout().setVisibility(View.VISIBLE);
    }

    private void loadPlayerData() {
        // Player config is requested even when offline, but quiz data and play info are requested
        // only with a network. The video starts only from the quiz-data observer, so a failed quiz
        // load (null, or a status other than 1) blocks playback with a dialog that leaves the
        // page.
        loadCourseData();
        if (StringUtils.isNetworkAvailable(getApplicationContext())) {
            viewModel.loadTestData()
                    .observe(this, new Observer<Result>() {
                        @Override
                        public void onChanged(@Nullable Result result) {
                            if (result == null || result.getStatus() != 1) {
                                // 题库习题获取失败
                                showLoadTestFailDialog();
                            } else {
                                // 请求数据成功后再加载播放视频
                                if (shouldPlay) {
                                    // When shouldPlay is false, the face-recognition page is
                                    // pending, and loadVideo is called later from onReceiveMessage
                                    // instead.
                                    loadVideo();
                                }
                            }
                        }
                    });
            // 获取播放信息
            loadPlayerInfo();
        } else {
            showNetworkFailDialog();
        }
    }

    /**
     * Cleared by handleCaptureConfig while face recognition is required, and set again by a
     * continue message.
     */
    private boolean shouldPlay = true;
    /**
     * Becomes true once any source has been prepared; a later continue message then resumes the
     * paused player instead of loading the video again.
     */
    private boolean resumeOnContinue = false;
    /**
     * Listener for ClientConflictMonitor, started in onResume for students only; a conflict pauses
     * playback and shows a dialog whose OK leaves the page.
     */
    private ClientConflictMonitor.Listener homeKeyListener = new ClientConflictMonitor.Listener() {
        @Override
        public void onConflict(String reason) {
            showPageOnlyOneClientDialog(reason);
        }
    };

    private void initVideoTestView() {
        // Created lazily once and reused for every quiz item; ProgressCallback fills it with each
        // item and places it in the upper view.
        if (testView == null) {
            testView = new VideoTestView(getApplicationContext());
            testView.setCallBackListener(new VideoTestView.CallBackListener() {
                // The error dialog depends only on the item's errorBack flag, not on the selected
                // answers, and it is shown for every role before the role check.
                @Override
                public void onSubmit(TestItem testItem, List<String> selectedList) {
                    // 如果答案错误，弹出提示框并让视频回退到指定时间
                    showAnswerErrorDialog(testItem);
                    // 如果当前身份不是学生，则不提交答案
                    if (!TextUtil.isEqual("student", comeFrom)) {
                        // Only comeFrom "student" sends answers to the server; other roles just
                        // close or rewind locally.
                        return;
                    }
                    submitTestAnswer(testItem, selectedList);
                }

                @Override
                public void onContinue() {
                    // The quiz view is removed before resuming; resumeVideo also restarts the
                    // report loop.
                    videoPlayer.getUpperView().removeAllViews();
                    resumeVideo();
                }

                @Override
                public void onBack() {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 需要答错回退时弹出提示，确认后回退播放进度
     *
     * @param testItem 小测题信息
     */
    private void showAnswerErrorDialog(final TestItem testItem) {
        // Only items whose errorBack is 1 show the dialog; it cannot be dismissed by touching
        // outside, and only its confirm button rewinds.
        if (testItem.getErrorBack() == 1) {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessageText(getResources().getString(R.string.answer_error_tip));
            dialog.setConfirmButton(getResources().getString(R.string.ok_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rewindForTest(testItem);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * 按小测题的回退时间回退播放进度
     *
     * @param item 小测题信息
     */
    private void rewindForTest(TestItem item) {
        long seekSelectPosition;
        // errorBackTime counts minutes. For example, errorBackTime 2 gives 120000 ms, so a
        // position of 300000 ms seeks to 180000, while a position of 90000 ms gives a negative
        // difference and seeks to 1.
        int offsetMinute = 60 * 1000;
        if ((videoPlayer.getCurrentPositionWhenPlaying()
                - item.getErrorBackTime() * offsetMinute) < 0) {
            seekSelectPosition = 1;
        } else {
            seekSelectPosition = videoPlayer.getCurrentPositionWhenPlaying()
                    - item.getErrorBackTime() * offsetMinute;
        }
        videoPlayer.setVideoPlayTime(seekSelectPosition);
        // The recorded maximum played position is set to the same target, so it moves back along
        // with playback.
        videoPlayer.setLastPlayedProgressMax((int) seekSelectPosition);
        videoPlayer.resume(true);
        // The quiz overlay is cleared only after the seek and resume.
        videoPlayer.getUpperView().removeAllViews();
    }

    /**
     * 提交问题答案
     *
     * @param testItem     小测题
     * @param selectedList 选中的答案
     */
    private void submitTestAnswer(final TestItem testItem, final List<String> selectedList) {
        // The class id comes from the parsed video; when the view model calls the VerifyListener,
        // the same answer is submitted again with identical arguments.
        viewModel.submitAnswer(getApplicationContext(), testItem, selectedList,
                viewModel.getCourseVideo().getClazzId(), this,
                new VerifyListener() {
                    @Override
                    public void onComplete() {
                        submitTestAnswer(testItem, selectedList);
                    }
                });
    }

    /**
     * 加载播放器配置数据
     */
    private void loadCourseData() {
        // When verification completes, loadCourseData is called again, which creates a fresh
        // request and a fresh observer.
        viewModel.loadPlayerConfig(getApplicationContext(), this, new VerifyListener() {
            @Override
            public void onComplete() {
                loadCourseData();
            }
        }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                if (result == null) {
                    return;
                }
                // Only status 1 applies the config, whose data is read as a String; any other
                // status leaves the player's defaults in place.
                if (result.getStatus() == 1) {
                    if (videoPlayer != null) {
                        videoPlayer.setPlayerConfig((String) result.getData());
                    }
                }
            }

        });
    }

    /**
     * 获取播放信息
     */
    private void loadPlayerInfo() {
        // Only the verify retry is wired here; no result of this request is observed by the
        // activity.
        viewModel.loadPlayInfo(getApplicationContext(), this, new VerifyListener() {
            @Override
            public void onComplete() {
                loadPlayerInfo();
            }
        });
    }

    private void loadVideo() {
        // A download is recognised only by a file named "<objectId>.mp4" in
        // MediaConfig.DOWNLOAD_DIR.
        String objectId = viewModel.getCourseVideo().getObjectid();
        // 判断本地是否已下载，如果已下载则使用本地文件播放
        File localVideoFile = new File(MediaConfig.DOWNLOAD_DIR + File.separator + objectId + ".mp4");
        // The local branch decrypts through the view model and hides the clarity label, since a
        // local file has a single source.
        if (localVideoFile.exists()) {
            // 获取离线视频的本地地址
            viewModel.decryptLocalVideo(localVideoFile.getAbsolutePath())
                    .observe(this, new Observer<Map<String, Object>>() {
                        @Override
                        public void onChanged(@Nullable Map<String, Object> values) {
                            if (videoPlayer.getTvClarity() != null) {
                                videoPlayer.getTvClarity().setVisibility(View.GONE);
                            }
                            String path = (String) values.get("videoPath");
                            boolean isEncrypt = (Boolean) values.get("isEncrypt");
                            isEncrypted = isEncrypt;
                            videoPlayer.setUpUrl("file://" + path, false, viewModel.getCourseVideo().getTitle());
                            videoPlayer.startPlayLogic();
                        }
                    });
        } else {
            // 本地未下载过，则显示线路选择并播放当前线路
            if (videoPlayer.getTvClarity() != null) {
                videoPlayer.getTvClarity().setVisibility(View.VISIBLE);
            }
            // The network branch attaches the clarity chooser, feeds it the video's lines and
            // plays its current selection; if the chooser returns null, nothing starts.
            videoPlayer.setClarityView(clarityView);
            clarityView.setVideoData(viewModel.getCourseVideo());
            VideoLineBean videoLine = clarityView.getCurrentClarity();
            if (videoLine != null) {
                playClarity(videoLine);
            }
        }
    }

    /**
     * Sends START at the current position, clears every pending tick on the handler,
     * then schedules the first tick after the report interval, but only if viewModel.shouldReport
     * allows it for this video and comeFrom.
     */
    private void startProgressReporting() {
        // 上报播放开始
        reportProgressAt(CommiteProgressType.TYPE_START.ordinal(), 0);
        // Runnables still waiting on the handler, such as a delayed face-collection start or a
        // finish posted by the close receiver, are kept.
        progressHandler.removeMessages(MSG_REPORT_PROGRESS);
        CourseVideo video = viewModel.getCourseVideo();
        if (viewModel.shouldReport(video, comeFrom)) {
            progressHandler.sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, viewModel.getReportInterval());
        }
    }

    /**
     * Reads the stored record once and derives two values from it: the furthest position played,
     * which the player keeps as its maximum, and the start position, which may depend on the
     * duration. It runs from onPrepared, when the duration is known.
     */
    private void restoreProgress() {
        CoursePlayRecord record = viewModel.getPlayRecord(getApplicationContext());
        // 设置上次学习的最大进度（毫秒）
        int lastPlayedProgressMax = viewModel.getLastPlayedProgressMax(getApplicationContext(), record);
        videoPlayer.setLastPlayedProgressMax(lastPlayedProgressMax);
        long duration = videoPlayer.getDuration();
        // 设置开始播放的位置
        long seekOnStart = viewModel.getSeekOnStart(getApplicationContext(), record, duration);
        videoPlayer.setSeekOnStart(seekOnStart);
    }

    /**
     * Unlike startProgressReporting, this reports START at the seek-on-start position just set by
     * restoreProgress, and it does not clear the handler first.
     */
    private void resumeProgressReporting() {
        // 从开始播放的位置上报一次start
        reportProgress(CommiteProgressType.TYPE_START.ordinal(), (int) videoPlayer.getSeekOnStart(), 0);
        CourseVideo video = viewModel.getCourseVideo();
        if (viewModel.shouldReport(video, comeFrom)) {
            progressHandler.sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, viewModel.getReportInterval());
        }
    }

    /**
     * Sends PAUSE at the current position and stops the loop; onProgress schedules a new tick when
     * progress events arrive again.
     */
    private void pauseProgressReporting() {
        reportProgressAt(CommiteProgressType.TYPE_PAUSE.ordinal(), 0);
        progressHandler.removeMessages(MSG_REPORT_PROGRESS);
    }

    /**
     * Created with the no-argument constructor during activity construction, so its ticks and
     * posted runnables run on the main thread's looper.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REPORT_PROGRESS) {
                onProgressTick();
            }
        }
    };

    /**
     * 定时上报播放进度
     */
    public void onProgressTick() {
        // Rescheduling before the check keeps the loop alive through pauses; PLAYING is sent only
        // while the player is playing.
        progressHandler.removeMessages(MSG_REPORT_PROGRESS);
        progressHandler.sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, viewModel.getReportInterval());
        if (videoPlayer.isPlaying()) {
            reportProgressAt(CommiteProgressType.TYPE_PLAYING.ordinal(), 0);
        }
    }

    private void savePlayProgress() {
        // Pausing first also sends PAUSE and stops the loop before the position is saved.
        if (videoPlayer.isPlaying()) {
            pauseVideo();
        }
        // 保存播放进度
        saveCurrentProgress();
    }

    private void registerCloseVideoReceiver() {
        // Custom action that only senders holding the permission from BroadcastPermission can
        // deliver; the finish is posted to progressHandler rather than called inside onReceive.
        IntentFilter intentFilter = new IntentFilter("com.elnoren.fanya.aphone.bcr.close.video");
        closeVideoReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        progressHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });

                    }
                };
        registerReceiver(closeVideoReceiver, intentFilter, BroadcastPermission.getPermission(this), null);
    }

    private void registerHomeKeyReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        closeSystemDialogsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A "homekey" reason stops the client-conflict monitor while the app is
                        // left; onResume starts it again for students.
                        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                            String reason = intent.getStringExtra("reason");
                            if (TextUtil.isEqual(reason, "homekey")) {
                                ClientConflictMonitor.getInstance().stop();
                            }
                        }
                    }
                });
            }
        };
        registerReceiver(closeSystemDialogsReceiver, intentFilter);
    }

    /**
     * 投屏到电子班牌
     */
    private void castToScreen() {
        ClassCastScreenManager manager = ClassCastScreenManager.getInstance();
        // 投屏到电子班牌
        if (manager.getCastMode() == 1) {
            // Lines are sorted by resolution, with 1 to LD, 2 to SD and 3 to HD, and a later line
            // with the same resolution overwrites an earlier one. The main URL is always the first
            // line's. The activity finishes whenever cast mode is 1, even with no lines to cast.
            String url = "", urlLD = "", urlHD = "", urlSD = "";
            List<VideoLineBean> list = viewModel.getCourseVideo().getVideoLines();
            if (list != null) {
                for (VideoLineBean videoLineBean : list) {
                    if (videoLineBean.getResolution() == 1) {
                        urlLD = videoLineBean.getLineUrl();
                    } else if (videoLineBean.getResolution() == 2) {
                        urlSD = videoLineBean.getLineUrl();
                    } else if (videoLineBean.getResolution() == 3) {
                        urlHD = videoLineBean.getLineUrl();
                    }
                }
            }
            if (list != null && !list.isEmpty()) {
                url = list.get(0).getLineUrl();
                manager.castVideo(this, url, urlHD, urlSD, urlLD, viewModel.getCourseVideo().getTitle());
            }
            finish();
        }
    }

    private void playClarity(VideoLineBean videoLineBean) {
        // Loads the line into the player, labels and enables the clarity button, then starts
        // playback.
        ClarityItem item = buildClarityItem(videoLineBean);
        // 播放视频
        videoPlayer.setUpClarity(item, false, viewModel.getCourseVideo().getTitle());
        videoPlayer.getTvClarity().setText(videoLineBean.getPx());
        videoPlayer.getTvClarity().setEnabled(true);
        videoPlayer.startPlayLogic();
    }

    /**
     * 构造线路和清晰度实体
     *
     * @param data 线路和清晰度信息
     * @return 清晰度信息
     */
    private ClarityItem buildClarityItem(VideoLineBean data) {
        ClarityItem item = new ClarityItem();
        item.setClarityString(data.getPx());
        item.setUrl(data.getLineUrl());
        // The resolution number becomes the type string; for example, resolution 2 gives type "2".
        item.setType(data.getResolution() + "");
        return item;
    }

    // 视频播放回调
    public class PlayerCallback extends PlayerCallbackAdapter {

        @Override
        public void onAutoComplete(String path, Object... objects) {
            // Ticks are cleared first so that no PLAYING report follows COMPLETE; COMPLETE carries
            // the full duration as its position.
            progressHandler.removeMessages(MSG_REPORT_PROGRESS);
            int duration = videoPlayer.getDuration();
            reportProgress(CommiteProgressType.TYPE_COMPLETE.ordinal(), duration, 0);
            // 保存播放进度
            saveCurrentProgress();
        }

        @Override
        public void onPlayError(String url, Object... objects) {
            progressHandler.removeMessages(MSG_REPORT_PROGRESS);
            if (TextUtil.isEmpty(url)) {
                return;
            }
            Uri uri = Uri.parse(url);
            if (uri.getScheme() != null && (uri.getScheme().equals("http") || uri.getScheme().equals("https"))) {
                showNetworkErrorDialog();
            }
        }

        @Override
        public void onPrepared(String url, Object... objects) {
            // restoreProgress must run before resumeProgressReporting, which reads the
            // seek-on-start position that restoreProgress sets. The line and clarity indexes
            // stored here become the fallback for a failed switch.
            resumeOnContinue = true;
            restoreProgress();
            resumeProgressReporting();
            selectLinePosition = clarityView.getSelectLinePosition();
            selectClarityPosition = clarityView.getSelectClarityPosition();
            if (videoPlayer.getWriteNoteButton() != null) {
                videoPlayer.getWriteNoteButton().setVisibility(View.VISIBLE);
            }
            videoPlayer.getShotScreenButton().setVisibility(View.VISIBLE);
        }

        @Override
        public void onPaused(String url, Object... objects) {
            // 停止上报进度
            pauseProgressReporting();
        }

        @Override
        public void onStartPlay(String url, Object... objects) {
            // Reports START at the current position but leaves the tick loop untouched.
            reportProgressAt(CommiteProgressType.TYPE_START.ordinal(), 0);
        }

        @Override
        public void onSeekStart(String url, Object... objects) {
            if (objects != null && objects.length > 0) {
                // The first argument, cast to int, becomes the drag's starting point.
                dragProgress = (int) objects[0];
            }
        }

        @Override
        public void onProgressDragged(String url, Object... objects) {
            if (objects != null && objects.length > 0) {
                // Only user-made drags produce a DRAG report; programmatic progress changes are
                // ignored.
                int progress = (int) objects[0];
                boolean fromUser = (boolean) objects[1];
                if (fromUser) {
                    seekToProgress(progress);
                }
            }
        }

        @Override
        public void onResumed(String url, Object... objects) {
            startProgressReporting();
        }

        @Override
        public void onSeekStop(String url, Object... objects) {
            if (objects != null && objects.length > 0) {
                int progress = (int) objects[0];
                boolean fromUser = (boolean) objects[1];
                if (fromUser) {
                    seekToProgress(progress);
                }
            }
        }

        @Override
        public void onRestarted(String url, Object... objects) {
            startProgressReporting();
        }

        @Override
        public void onClickPause(String url, Object... objects) {
            // This fires for the click whichever way it toggles; PAUSE is sent only when the click
            // left the player paused.
            if (videoPlayer.isPaused()) {
                // 停止上报进度
                pauseProgressReporting();
            }
        }

        @Override
        public void onStopped(String url, Object... objects) {
            // 停止上报进度
            pauseProgressReporting();
        }
    }

    private OnTouchSurfaceListener playerStateListener = new OnTouchSurfaceListener() {

        @Override
        public void onTouchDown() {
            // Touching the surface records the current position as the drag origin before a
            // gesture seek.
            dragProgress = videoPlayer.getCurrentPositionWhenPlaying();
        }

        @Override
        public void onTouchUp(boolean fromTracking, int progress) {
            if (fromTracking) {
                // Negative gesture targets are clamped, so -300 is reported as 0.
                int seekTo = progress < 0 ? 0 : progress;
                seekToProgress(seekTo);
            }
        }
    };

    private WifiDialogClickListener wifiDialogListener = new WifiDialogClickListener() {
        @Override
        public void onContinue() {
            // Continuing on mobile data starts reporting as if playback had resumed.
            startProgressReporting();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    private void seekToProgress(int progress) {
        // A DRAG report carries the target as progress and the origin as seek progress; a drag
        // from 30000 to 90000 reports 90000 with 30000.
        reportProgress(CommiteProgressType.TYPE_DRAG.ordinal(), progress, dragProgress);
    }

    public class ProgressCallback extends LoadMoreListener {

        @Override
        public void onProgress(int duration, int proCurrent, int progress) {
            // Each progress event asks for a quiz item at the current position. When one exists,
            // the video pauses (which stops reporting) and the quiz covers the player until
            // submit, continue or back.
            TestItem testItem = viewModel.getTestItem(proCurrent);
            if (testItem != null) {
                // 有需要弹出的测试题
                pauseVideo();
                initVideoTestView();
                testView.setTestData(testItem);
                videoPlayer.getUpperView().removeAllViews();
                videoPlayer.setUpperView(testView);
            }
            // Saves locally only after moving at least SEEK_THRESHOLD_MS from the last save, in
            // either direction. With the last save at 10000, a call at 11500 saves nothing, one at
            // 12000 saves and becomes the new mark, and a backward seek to 4000 also saves.
            int offset = Math.abs(proCurrent - seekPosition);
            if (offset >= SEEK_THRESHOLD_MS) {
                int lastPlayedProgressMax = videoPlayer.getLastPlayedProgressMax();
                viewModel.saveProgress(getApplicationContext(), proCurrent, lastPlayedProgressMax);
                seekPosition = proCurrent;
            }
            // Restarts the tick loop whenever progress arrives with no tick pending, so a loop
            // stopped by a pause comes back once progress events resume.
            if (!progressHandler.hasMessages(MSG_REPORT_PROGRESS)) {
                progressHandler.sendEmptyMessageDelayed(MSG_REPORT_PROGRESS,
                        viewModel.getReportInterval());
            }
        }
    }

    /**
     * 切换回第一条线路的默认清晰度
     */
    private void applyDefaultLine() {
        CourseVideo video = viewModel.getCourseVideo();
        if (video != null) {
            if (StringUtils.isNotEmpty(video.getVideoLines())) {
                VideoLineBean videoLineBean = viewModel.getCourseVideo().getVideoLines().get(0);
                clarityView.setSelectClarityPosition(0);
                clarityView.setSelectLinePosition(0);
                selectClarityPosition = 0;
                selectLinePosition = 0;
                if (!videoPlayer.isPaused() && !videoPlayer.isPlaying()) {
                    playClarity(videoLineBean);
                } else {
                    videoPlayer.switchClarity(buildClarityItem(videoLineBean));
                }
            }
            videoPlayer.getSelfLayout().removeAllViews();
        }
    }

    public void showNetworkFailDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        // The dialog cannot be dismissed, and its OK leaves the page.
        dialog.setCancelable(false);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessageRes(R.string.course_play_network_tip);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    private void showNetworkErrorDialog() {
        if (dialog == null) {
            dialog = new CustomerDialog(this);
            dialog.setTitle(R.string.video_play_tips);
            dialog.setMessageRes(R.string.please_check_network_or_change_line);
            dialog.setPositiveButton(R.string.video_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int selectedPx = clarityView.getSelectLinePosition();
                    clarityView.setSelectLinePosition(selectedPx + 1);
                    VideoLineBean videoLineBean = clarityView.getCurrentClarity();
                    if (videoLineBean != null) {
                        playClarity(videoLineBean);
                    }
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onBackPressed();
                }
            });
            dialog.setCancelable(false);
        }
        // Because the dialog is reused, it is shown only when it is not already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showLoadTestFailDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitle(R.string.tip_title);
        dialog.setMessageRes(R.string.load_test_fail_tip);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so FaceCollectManager receives the results of pages it started.
        FaceCollectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CoursePlayerActivity.class.getName());
        super.onResume();
        // Conflict monitoring applies only to comeFrom "student"; it stops in onDestroy and on the
        // home key.
        if (TextUtil.isEqual("student", comeFrom)) {
            ClientConflictMonitor.getInstance().start(homeKeyListener);
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onDestroy() {
        // Face collection is released and pending ticks are dropped before the player is released,
        // and the view model is told whether the played file was decrypted. Receivers are
        // unregistered after super, and progressHandler is nulled last.
        FaceCollectManager.getInstance().release();
        progressHandler.removeCallbacksAndMessages(null);

        videoPlayer.release();
        viewModel.onPlayerDestroyed(isEncrypted);
        // 清除播放回调
        videoPlayer.setVideoAllCallBack(null);
        super.onDestroy();
        ClientConflictMonitor.getInstance().stop();
        if (closeSystemDialogsReceiver != null) {
            unregisterReceiver(closeSystemDialogsReceiver);
        }
        if (closeVideoReceiver != null) {
            unregisterReceiver(closeVideoReceiver);
        }
        progressHandler = null;
    }

    private void openNoteEditor() {
        // Without a video time from the view model, the note editor does not open.
        String videoTime = viewModel.getVideoTime();
        if (StringUtils.isEmpty(videoTime)) {
            return;
        }
        NoteEditorLauncher.startNoteEditor(this,
                null,
                11,
                viewModel.getCourseVideo().getObjectid(),
                false,
                true,
                true,
                true,
                true,
                videoTime);
    }

    /**
     * Uses the player's current position as the reported progress.
     */
    private void reportProgressAt(int type, int progress) {
        reportProgress(type, videoPlayer.getCurrentPositionWhenPlaying(), progress);
    }

    private void saveCurrentProgress() {
        int seekProgress = videoPlayer.getCurrentPositionWhenPlaying();
        // When the player state is 6, the full duration is saved as the position. The maximum is
        // raised to the saved position when lower, so a position of 50000 over a maximum of 40000
        // stores 50000 for both.
        if (videoPlayer.getCurrentState() == 6) {
            seekProgress = videoPlayer.getDuration();
        }
        int lastPlayedProgressMax = videoPlayer.getLastPlayedProgressMax();
        if (lastPlayedProgressMax < seekProgress) {
            lastPlayedProgressMax = seekProgress;
        }
        viewModel.saveProgress(getApplicationContext(), seekProgress,
                lastPlayedProgressMax);
    }

    /**
     * Every report is logged with its type and position; a completed verification reissues the
     * identical report, and each result goes to handleLoadResult.
     */
    private void reportProgress(final int type, final int progress, final int seekProgress) {
        Logger.info(
                "coursePlayer",
                "course player   type:" + type + "      progress:" + progress + "    " + System
                        .currentTimeMillis());
        viewModel.reportProgress(getApplicationContext(),
                progress, type, seekProgress, comeFrom, this, new VerifyListener() {
                    @Override
                    public void onComplete() {
                        reportProgress(type, progress, seekProgress);
                    }
                })
                .observe(this, new Observer<Result>() {
                    @Override
                    public void onChanged(@Nullable Result result) {
                        handleLoadResult(result);
                    }
                });
    }

    /**
     * 处理上报记录
     *
     * @param result 上报结果
     */
    private void handleLoadResult(Result result) {
        // Status 0 pauses playback and offers a retry with the URL carried in the result data.
        // Status 1 posts a CourseRecordEvent on EventBus with the video JSON and the raw response.
        // Other statuses are ignored.
        if (result.getStatus() == 0) {
            if (!videoPlayer.isPaused()) {
                pauseVideo();
            }
            showRetryDialog((String) result.getData());
        } else if (result.getStatus() == 1) {
            // 发送打点上报成功的消息
            CourseRecordEvent event = new CourseRecordEvent();
            event.setVideoJson(videoJson);
            event.setRawData(result.getRawData());
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Pausing and resuming always go together with stopping or restarting the report loop.
     */
    private void pauseVideo() {
        videoPlayer.pause();
        pauseProgressReporting();
    }

    private void resumeVideo() {
        videoPlayer.resume(false);
        startProgressReporting();
    }

    private void showRetryDialog(final String url) {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitle(R.string.tip_title);
        dialog.setMessageRes(R.string.please_check_network);
        dialog.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry goes through loadPlayerVideo, whose result is handled the same way, so a
                // new failure opens another retry dialog.
                loadPlayerVideo(url);
            }
        });
        dialog.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void loadPlayerVideo(final String url) {
        // A completed verification reissues the same retry URL, and the result is routed through
        // handleLoadResult like any report.
        viewModel.retryWithUrl(getApplicationContext(), url, this, new VerifyListener() {
            @Override
            public void onComplete() {
                loadPlayerVideo(url);
            }
        }).observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                handleLoadResult(result);
            }
        });
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CoursePlayerActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CoursePlayerActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CoursePlayerActivity.class.getName());
        super.onRestart();
        // Finishes when the view model holds no parsed video, since there is nothing to play.
        if (viewModel.getCourseVideo() == null) {
            finish();
            NBSAppInstrumentation.activityRestartEndIns();
            return;
        }
        NBSAppInstrumentation.activityRestartEndIns();

    }

    private void openWebViewer(String hwUrl) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(hwUrl);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Opened for a result with REQUEST_WEB_VIEWER; the page answers through onReceiveMessage.
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }

    @Override
    public boolean onReceiveMessage(int what, Bundle bundle) {
        // The bundle's "value" must be JSON. For typeflag "CXWEB_DATA_CONTINUE_STUDY_VIDEO", a
        // "continue" of 1 resumes a prepared player or loads the video if none was prepared, and
        // any other value closes the page. Other messages are passed to the previous activity when
        // it is a MessageActivity. Parse errors are printed, and true is always returned.
        if (bundle != null) {
            String value = bundle.getString("value");
            try {
                JSONObject data = new JSONObject(value);
                if (Objects.equals("CXWEB_DATA_CONTINUE_STUDY_VIDEO", data.optString("typeflag"))) {
                    if (data.optInt("continue", 0) == 1) {
                        shouldPlay = true;
                        if (shouldPlay && resumeOnContinue) {
                            resumeVideo();
                        } else {
                            loadVideo();
                        }
                    } else {
                        finish();
                    }
                } else {
                    Activity previous = previousActivity();
                    if (previous instanceof MessageActivity) {
                        ((MessageActivity) previous).sendMessage(14720, bundle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public void showPageOnlyOneClientDialog(String tipsMsg) {
        // Pausing first also stops the report loop while the dialog is up.
        pauseVideo();
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(android.R.string.dialog_alert_title);
        dialog.setMessageText(StringUtils.isEmpty(tipsMsg) ?
                getResources().getString(R.string.page_only_one_client) : tipsMsg);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    public void sendLocalBroadcast(String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Extras are added under "args" only when a bundle is given; the intent goes out through
        // sendBroadcast.
        if (bundle != null) {
            intent.putExtra("args", bundle);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including before destruction, so the position is stored even if the
        // activity never resumes.
        savePlayProgress();
    }

    /**
     * Builds JSON holding objectId and name, and returns an empty string if building fails.
     */
    private String buildReportContent(CourseVideo video) {
        try {
            JSONObject data = new JSONObject();
            data.put("objectId", video.getObjectid());
            data.put("name", video.getTitle());
            return NBSJSONObjectInstrumentation.toString(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void saveScreenshot(final Bitmap bitmap) {
        RxPermissions tools = new RxPermissions(this);
        // The lambda receives whether the external storage permission was granted.
        tools.request("android.permission" +
                ".WRITE_EXTERNAL_STORAGE").subscribe((Consumer<Boolean>) granted -> {
            if (granted) {
                try {
                    String FOLDER_SHOTS = "images";
                    File dir = DirectoryManager.getInstance().getDir(FOLDER_SHOTS);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Saves the frame as a full-quality JPEG named by timestamp in the images
                    // directory, then registers it in MediaStore with date, type and path. IO
                    // failures are only printed, with no message to the user.
                    File imageFile = new File(dir, System.currentTimeMillis() + ".jpg");
                    FileOutputStream fos;
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }
                    fos = new FileOutputStream(imageFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                    ContentValues values = new ContentValues();
                    values.put("datetaken", System.currentTimeMillis());
                    values.put("mime_type", "image/jpeg");
                    values.put("_data", imageFile.getAbsolutePath());
                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    ToastUtils.showShort(CoursePlayerActivity.this, getString(R.string.preview_image_save));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast(CoursePlayerActivity.this,
                        getResources().getString(R.string.public_permission_external_storage_failed));
            }
        });
    }
}
