/*
 * Keeps the latest window insets and passes each change to registered listeners, which read the
 * values back through the getters. Each listener is tied to a lifecycle owner and is removed when
 * that owner is destroyed.
 */
package com.elnoren.study.mine;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.graphics.Rect;

import app.mine.info.WindowInsetListener;

import java.util.ArrayList;
import java.util.List;

public class WindowInsetHelper {

    /**
     * setInsets copies values into this Rect rather than keeping the caller's Rect.
     */
    public Rect insets = new Rect();
    public List<WindowInsetListener> listeners = new ArrayList<>();

    public int getLeft() {
        return insets.left;
    }

    public int getRight() {
        return insets.right;
    }

    public int getTop() {
        return insets.top;
    }

    public int getBottom() {
        return insets.bottom;
    }

    public void setInsets(Rect insets) {
        this.insets.set(insets);

        // Listeners receive the helper itself, not the Rect, and are called in registration order.
        for (WindowInsetListener listener : listeners) {
            listener.onInsetsChanged(this);
        }
    }

    /**
     * A newly bound listener is not called with the current insets; it sees them only on the next
     * setInsets or by reading the getters.
     */
    public void bindListener(LifecycleOwner owner, final WindowInsetListener listener) {
        // Drop the listener once the owner is destroyed
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    listeners.remove(listener);
                    // Removing the observer as well leaves nothing registered on the destroyed
                    // lifecycle.
                    owner.getLifecycle().removeObserver(this);
                }
            }
        });
        listeners.add(listener);
    }
}
