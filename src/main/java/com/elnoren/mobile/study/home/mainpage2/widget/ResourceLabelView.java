/*
 * A row with an icon, a title, an optional content line and a fixed right-arrow image, built by
 * inflating a layout resource into this RelativeLayout. The two setters fill in the title and icon
 * and decide whether the content line shows: setTitleAndIcon hides it with GONE, and
 * setTitleContentAndIcon makes it visible and sets its text.
 */
package com.elnoren.mobile.study.home.mainpage2.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class ResourceLabelView extends RelativeLayout {

    public RoundedImageView iconView;
    public TextView titleView;
    public TextView contentView;
    public ImageView optionView;

    public ResourceLabelView(@NonNull Context context) {
        this(context, null);
    }

    public ResourceLabelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceLabelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's views to it, so the lookups below
        // search those children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.resource_label_view, this);
        iconView = rootView.findViewById(R.id.iv_icon);
        titleView = rootView.findViewById(R.id.tv_title);
        contentView = rootView.findViewById(R.id.tv_content);
        optionView = rootView.findViewById(R.id.iv_option);
        optionView.setImageResource(R.drawable.ic_home_report_right_arrow);
    }

    /**
     * file goes to setImageResource, so it must be a drawable resource ID. GONE removes the
     * content line's space instead of leaving a gap.
     */
    public void setTitleAndIcon(String title, int file) {
        titleView.setText(title);
        contentView.setVisibility(GONE);
        iconView.setImageResource(file);
    }

    public void setTitleContentAndIcon(String title, String content, int file) {
        titleView.setText(title);
        contentView.setVisibility(VISIBLE);
        contentView.setText(content);
        iconView.setImageResource(file);
    }
}
