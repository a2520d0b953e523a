/*
 * Stand-in for the classroom screen-cast module, which drives a classroom display device that
 * cannot be had here: it keeps the cast state that the chat notifies and records the commands
 * that the chat sends and the videos cast, in order. While a cast session runs (state 1), videos
 * that are opened go to the classroom screen (cast mode 1).
 */
package com.elnoren.study.screencast;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ClassCastScreenManager {
    private static final ClassCastScreenManager INSTANCE = new ClassCastScreenManager();

    private int castStatus;
    private final List<String> commands = new ArrayList<>();

    public static ClassCastScreenManager getInstance() {
        return INSTANCE;
    }

    /** state 1: the teacher's cast session started, 0: it stopped. */
    public void notifyCastState(Context context, String groupId, int type, String puid, long sessionStart,
                                long castStart, int state) {
        castStatus = state;
        commands.add("state " + groupId + " " + state);
    }

    public int getCastStatus() {
        return castStatus;
    }

    public void sendCastCommand(int type, String groupId, long sessionStart, long castStart, int action, int mode) {
        commands.add("command " + groupId + " " + action + " " + mode);
    }

    public int getCastMode() {
        return castStatus;
    }

    public void castVideo(Context context, String url, String urlHD, String urlSD, String urlLD, String title) {
        commands.add("video " + title + " " + url + " " + urlHD + " " + urlSD + " " + urlLD);
    }

    public List<String> getCommands() {
        return new ArrayList<>(commands);
    }
}
