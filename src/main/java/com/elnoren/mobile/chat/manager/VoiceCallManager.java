/*
 * Whether a voice call is going on; while it is, the camera cannot be used.
 */
package com.elnoren.mobile.chat.manager;

public class VoiceCallManager {
    private static volatile boolean inCall;

    public static boolean isInCall() {
        return inCall;
    }

}
