/*
 * One book of the shelf list: its cover (view id "cover") and, while the book is still
 * downloading, a progress area inflated from getProcessLayoutId into getProcessContainer.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.document.Book;

import lib.core.base.ResourceUtils;

/**
 * The base class never inflates a progress area, because getProcessLayoutId returns 0. Subclasses
 * override getProcessLayoutId and getProcessContainer to supply one.
 */
public class BookView extends LinearLayout {
    public static final String TAG = "BookView";

    /**
     * Found by the resource name "cover" in onFinishInflate. It is null until then, so the view
     * must come from a layout before setBookInfo or reset is called.
     */
    public ImageView coverView;
    private View processView;

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the cover is set from these arguments. A null bitmap falls back to defaultMask.
     */
    public void setBookInfo(Book book, Bitmap mask, Bitmap defaultMask) {
        coverView.setImageBitmap(mask != null ? mask : defaultMask);
    }

    public void updateBackground(int position) {
    }

    public ViewGroup getProcessContainer() {
        return this;
    }

    public int getProcessLayoutId() {
        return 0;
    }

    /** Shows the progress area while downloading, hides it otherwise. */
    public void showProcess(boolean downloading) {
        // The progress view is inflated lazily, on the first call that asks to show it, and only
        // when a layout id is given. Later calls just toggle its visibility between VISIBLE and
        // GONE.
        if (downloading && processView == null && getProcessLayoutId() != 0) {
            processView = LayoutInflater.from(getContext()).inflate(getProcessLayoutId(), getProcessContainer(), false);
            getProcessContainer().addView(processView);
        }
        if (processView != null) {
            processView.setVisibility(downloading ? VISIBLE : GONE);
        }
    }

    /**
     * Clears the cover and hides any progress area, so a recycled view starts blank.
     */
    public void reset() {
        coverView.setImageDrawable(null);
        showProcess(false);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Looks the id up by name through ResourceUtils rather than by a generated constant.
        coverView = (ImageView) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "cover"));
    }
}
