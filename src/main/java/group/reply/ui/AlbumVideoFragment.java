package group.reply.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elnoren.videoplayer.player.StandardVideoPlayer;
import com.fanzhou.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.common.util.StringUtils;
import app.core.video.player.VideoPlayerOptions;

import java.io.File;

@NBSInstrumented
public class AlbumVideoFragment extends Fragment {
    /**
     * Assigned in initView. onPause and onDestroyView call it without a null check, so they depend
     * on onCreateView having run.
     */
    public StandardVideoPlayer videoPlayer;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AlbumVideoFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AlbumVideoFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AlbumVideoFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumVideoDetailFragment", container);
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(com.elnoren.mobile.R.layout.preview_video_item, null);
        initView(view);
        View localView = view;
        NBSFragmentSession.fragmentOnCreateViewEnd(AlbumVideoFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumVideoDetailFragment");
        return localView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoPlayer.release();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AlbumVideoFragment.class.getName(), this);
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments or an empty path, the player stays configured but gets no source and
        // no thumbnail.
        if (bundle == null) {
            return;
        }
        String videoPath = bundle.getString("videoUrl");
        if (StringUtils.isEmpty(videoPath)) {
            return;
        }
        showThumbnail(videoPath);
        String videoUrl = "file://" + videoPath;
        videoPlayer.setUp(videoUrl,false,"");
    }

    private void initView(View view) {
        videoPlayer = view.findViewById(R.id.player);
        // Preview settings: no autoplay, no Wi-Fi prompt, landscape locked, touch disabled and no
        // cover shown on pause.
        new VideoPlayerOptions()
                .setAutoPlay(false)
                .setNeedShowWifiTip(false)
                .setLockLand(true)
                .setTouchEnabled(false)
                .setShowPauseCover(false)
                .applyTo(videoPlayer);
    }

    private void showThumbnail(String videoPath) {
        // The thumbnail ImageView sits centered in a wrap-content RelativeLayout that becomes the
        // player's cover. The image is supplied by the f_2 call from a file URI built from the
        // same path, and the cover layout is then made visible.
        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView thumbnail = new ImageView(getContext());
        Glide.with(this).asBitmap().load(Uri.fromFile(new File(videoPath))).into(thumbnail);
        layout.addView(thumbnail, lp);
        videoPlayer.setThumbImageView(layout);
        videoPlayer.getThumbImageViewLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AlbumVideoFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumVideoDetailFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(AlbumVideoFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumVideoDetailFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AlbumVideoFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumVideoDetailFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AlbumVideoFragment.class.getName(), "com.elnoren.mobile.group.ui.AlbumVideoDetailFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AlbumVideoFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
