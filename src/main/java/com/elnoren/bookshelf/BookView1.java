/*
 * Book row view that shows the cover and author, alternates its background by row, and holds a
 * download-progress area inside the info container. onFinishInflate must run before setBookInfo or
 * getProcessContainer, because it looks up the author and info views by resource name.
 * getProcessContainer and getProcessLayoutId supply the container and the layout used for this
 * row's progress display.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.document.Book;

import lib.core.base.ResourceUtils;
import lib.base.widget.view.ViewFinder;
import app.main.base.log.Logger;

public class BookView1 extends BookView {

    public Context context;
    public TextView authorView;
    public ViewGroup infoContainer;

    public BookView1(Context context) {
        super(context);
        this.context = context;
    }

    public BookView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BookView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void setBookInfo(Book book, Bitmap mask, Bitmap defaultMask) {
        Logger.info(TAG, "change out info in book view 1");
        if (mask != null) {
            coverView.setImageBitmap(mask);
        } else {
            coverView.setImageBitmap(defaultMask);
        }
        authorView.setText(book.author);
    }

    @Override
    public void updateBackground(int position) {
        super.updateBackground(position);
        // Even positions get list_bg1 and odd ones get list_bg0, so rows 0, 1 and 2 use bg1, bg0
        // and bg1.
        if ((position & 0x01) == 0) {
            setBackgroundResource(ResourceUtils.getIdentifier(context, "drawable", "list_bg1"));
        } else {
            setBackgroundResource(ResourceUtils.getIdentifier(context, "drawable", "list_bg0"));
        }
    }

    @Override
    public ViewGroup getProcessContainer() {
        return infoContainer;
    }

    @Override
    public int getProcessLayoutId() {
        return ResourceUtils.getIdentifier(context, "layout", "book_dl_process1");
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The ids are resolved by name at run time, so the inflated layout needs views whose ids
        // are named author and info.
        authorView = (TextView) ViewFinder.findView(this, ResourceUtils.getIdentifier(context, "id", "author"));
        infoContainer = (ViewGroup) ViewFinder.findView(this, ResourceUtils.getIdentifier(context, "id", "info"));
    }
}
