/*
 * The rows of the linked-courses screen: one course each, with a check box when the list is for
 * picking; a tap on a row ticks it when picking, else reports the course.
 */
package com.campus.mobile.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticked courses are kept in their own list, apart from the rows. The course list is stored as
 * the same object the caller passed, so the caller's later changes show once the adapter is
 * notified.
 */
public class CourseSelectAdapter extends RecyclerView.Adapter<CourseSelectAdapter.Holder> {
    public interface Listener {
        void onCourseClick(Course course);
    }

    private final Context context;
    private final List<Course> courses;
    /**
     * Membership is tested with contains and remove, so it rests on Course equality. The order of
     * ticking is not kept.
     */
    private final List<Course> selected = new ArrayList<>();
    /**
     * Read when a row binds and again on every tap. Changing it does not rebind rows by itself:
     * check boxes already shown keep their visibility until the adapter is notified.
     */
    private boolean selectable;
    private Listener listener;

    public CourseSelectAdapter(Context context, List<Course> courses) {
        this.context = context;
        this.courses = courses;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A copy of the ticked courses, in list order. */
    public List<Course> getSelectedCourses() {
        // Walks the course list rather than the ticked list, so the result follows row order. With
        // rows A, B, C and B ticked before A, the result is [A, B]; a ticked course no longer in
        // the list is left out.
        List<Course> result = new ArrayList<>();
        for (Course course : courses) {
            if (selected.contains(course)) {
                result.add(course);
            }
        }
        return result;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_course_select, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Course course = courses.get(position);
        holder.name.setText(course.name);
        holder.check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The ticked state comes from the selected list on every bind, because holders are
        // recycled and the check box may still show another course's state.
        holder.check.setChecked(selected.contains(course));
        // A new listener is set on each bind, capturing this row's course and holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectable) {
                    // remove returns true when the course was ticked, so this one call unticks it;
                    // when it returns false, the add ticks it. Each tap toggles the course.
                    if (!selected.remove(course)) {
                        selected.add(course);
                    }
                    // Only this check box is updated; the adapter is not notified, so the row is
                    // not rebound.
                    holder.check.setChecked(selected.contains(course));
                } else if (listener != null) {
                    listener.onCourseClick(course);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_course_name);
            check = itemView.findViewById(R.id.cb_course);
        }
    }
}
