/*
 * Fills one row of the active list from a Resource. bind first hides the tag, both description
 * lines and the option icon. It then picks a binder by the runtime class of the resource's
 * contents: group, course, live, app or active. Each binder sets the title, shows only the
 * description lines it fills plus a type tag, and loads the logo with a default drawable. Contents
 * of any other kind get an empty title and the default image.
 */
package app.study.home.mainpage.adapter.active;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.ResActive;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResXyCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.widget.MainActiveTitleView;

import com.bumptech.glide.Glide;
import app.common.util.ActivityUtils;

public class ActiveViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public ImageView iconView;
    public TextView descView;
    public TextView desc2View;
    public ImageView tagView;
    public MainActiveTitleView titleView;
    public ImageView optionView;

    public ActiveViewHolder(View itemView) {
        super(itemView);
        // The context is taken from the inflated view, so image loading uses the same context as
        // the row.
        context = itemView.getContext();
        bindViews();
    }

    /**
     * Runs from the constructor, before any bind, because every binder writes to these views. The
     * title tail size of 11 does not depend on data, so it is set once here.
     */
    private void bindViews() {
        iconView = itemView.findViewById(R.id.iv_active);
        tagView = itemView.findViewById(R.id.iv_active_tag);
        titleView = itemView.findViewById(R.id.tv_active_title);
        descView = itemView.findViewById(R.id.tv_active_desc);
        desc2View = itemView.findViewById(R.id.tv_active_desc2);
        optionView = itemView.findViewById(R.id.iv_active_option);

        titleView.setTailSize(11);
    }

    /**
     * Holders are recycled, so a view shown for one content type would stay visible on a row of
     * another type. Hiding everything first lets each binder show only what it fills. None of the
     * binders here shows the option icon.
     */
    private void hideOptionalViews() {
        tagView.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        desc2View.setVisibility(View.GONE);
        optionView.setVisibility(View.GONE);
    }

    public void bind(Resource resource, int position) {
        hideOptionalViews();

        final Object object = resource.getContents();
        // The first matching instanceof wins, so the order matters only if one of these classes
        // extends another.
        if (object instanceof Group) {
            bindGroup((Group) object);
        } else if (object instanceof ResXyCourse) {
            bindCourse((ResXyCourse) object);
        } else if (object instanceof ResLive) {
            bindLive((ResLive) object);
        } else if (object instanceof AppInfo) {
            bindApp((AppInfo) object);
        } else if (object instanceof ResActive) {
            bindActive((ResActive) object);
        } else {
            // Null contents also reach this branch, because instanceof is false for null. The
            // title is cleared and the default drawable is passed through f_2 to the icon.
            titleView.setText("");
            Glide.with(context).load(R.drawable.bg_img_default).into(iconView);
        }
    }

    private void bindGroup(Group group) {
        titleView.setText(group.getName());
        // The member count fills the %d in the formatted phrase, so a count of 12 puts 12 in the
        // text.
        descView.setText(String.format("共享给%d人", group.getMem_count()));
        descView.setVisibility(View.VISIBLE);

        tagView.setImageResource(R.drawable.ic_main_active_group);
        tagView.setVisibility(View.VISIBLE);

        ActivityUtils.loadImage(context, group.getLogo(), iconView, R.drawable.bg_img_default);
    }

    /**
     * Course rows fill both description lines: the providing school first, then the teacher text.
     */
    private void bindCourse(ResXyCourse resXyCourse) {
        titleView.setText(resXyCourse.getName());

        descView.setText(resXyCourse.getProvideschool());
        descView.setVisibility(View.VISIBLE);

        desc2View.setText(resXyCourse.getTeacherfactor());
        desc2View.setVisibility(View.VISIBLE);

        tagView.setImageResource(R.drawable.ic_main_active_course);
        tagView.setVisibility(View.VISIBLE);

        ActivityUtils.loadImage(context, resXyCourse.getResLogo(), iconView, R.drawable.bg_img_default);
    }

    /**
     * Live rows show one description line, the user name, and leave the second line hidden.
     */
    private void bindLive(ResLive resLive) {
        titleView.setText(resLive.getLiveTitle());

        descView.setText(resLive.getUserName());
        descView.setVisibility(View.VISIBLE);

        tagView.setImageResource(R.drawable.ic_main_active_live);
        tagView.setVisibility(View.VISIBLE);

        ActivityUtils.loadImage(context, resLive.getLogo(), iconView, R.drawable.bg_img_default);
    }

    /**
     * App rows show the author as the only description line.
     */
    private void bindApp(AppInfo app) {
        titleView.setText(app.getName());

        descView.setText(app.getAuthor());
        descView.setVisibility(View.VISIBLE);

        tagView.setImageResource(R.drawable.ic_main_active_subject);
        tagView.setVisibility(View.VISIBLE);

        ActivityUtils.loadImage(context, app.getLogoUrl(), iconView, R.drawable.bg_img_default);
    }

    /**
     * Active rows fill both description lines, the type and then the time, like course rows.
     */
    private void bindActive(ResActive resActive) {
        titleView.setText(resActive.getTitle());

        descView.setText(resActive.getType());
        descView.setVisibility(View.VISIBLE);

        desc2View.setText(resActive.getTime());
        desc2View.setVisibility(View.VISIBLE);

        tagView.setImageResource(R.drawable.ic_main_active_active);
        tagView.setVisibility(View.VISIBLE);

        ActivityUtils.loadImage(context, resActive.getResLogo(), iconView, R.drawable.bg_img_default);
    }
}
