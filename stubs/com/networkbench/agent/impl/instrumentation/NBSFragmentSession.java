/*
 * Stand-in for the NetworkBench (NBS) APM agent, which is not served: its tracing hooks record
 * nothing here and only let the calls that the app makes run.
 */
package com.networkbench.agent.impl.instrumentation;

import android.view.ViewGroup;

public class NBSFragmentSession {
    private static final NBSFragmentSession INSTANCE = new NBSFragmentSession();

    public static NBSFragmentSession getInstance() {
        return INSTANCE;
    }

    public static void fragmentOnCreateEnd(String name) {
    }

    public static void fragmentOnCreateViewBegin(String name, String label, ViewGroup container) {
    }

    public static void fragmentOnCreateViewEnd(String name, String label) {
    }

    public static void fragmentSessionResumeBegin(String name, String label) {
    }

    public static void fragmentSessionResumeEnd(String name, String label) {
    }

    public static void fragmentStartEnd(String name, String label) {
    }

    public static void setUserVisibleHint(boolean visible, String name) {
    }

    public void fragmentSessionStarted(String name, String label, Object fragment) {
    }

    public void fragmentSessionPause(String name, Object fragment) {
    }
}
