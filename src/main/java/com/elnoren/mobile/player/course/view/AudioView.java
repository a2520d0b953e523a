package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Covers the player while an audio-only source plays; a tap asks to go back to the video.
 */
public class AudioView extends TextView {

    public interface OnAudioClickListener {
        void onAudioClick();
    }

    public AudioView(Context context) {
        super(context);
        setText("正在播放音频，点击切换为视频");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setClickListener(final OnAudioClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAudioClick();
            }
        });
    }
}
