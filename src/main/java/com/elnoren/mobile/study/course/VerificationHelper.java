/*
 * Keeps the listeners that wait for a server-requested verification, each while its owner lives.
 * When the verify screen reports success, every waiting listener is told once, so that it can
 * repeat its request.
 */
package com.elnoren.mobile.study.course;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.verify.VerifyListener;

public class VerificationHelper {
    private static final VerificationHelper INSTANCE = new VerificationHelper();

    private final List<VerifyListener> listeners = new CopyOnWriteArrayList<>();

    public static VerificationHelper getInstance() {
        return INSTANCE;
    }

    public void register(LifecycleOwner owner, final VerifyListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (owner != null) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        removeListener(listener);
                    }
                }
            });
        }
    }

    public void removeListener(VerifyListener listener) {
        listeners.remove(listener);
    }

    /** Called when a verification has passed: each waiting listener repeats its request. */
    public void onVerified() {
        List<VerifyListener> waiting = new ArrayList<>(listeners);
        listeners.clear();
        for (VerifyListener listener : waiting) {
            listener.onComplete();
        }
    }
}
