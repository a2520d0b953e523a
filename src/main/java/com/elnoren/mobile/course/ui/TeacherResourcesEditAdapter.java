/*
 * The rows of the batch-edit screen: a resource's name with, in edit mode, its checkbox and a drag
 * handle. The checkbox shows what the listener says is selected and reports each change; touching
 * the handle starts a drag.
 */
package com.elnoren.mobile.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class TeacherResourcesEditAdapter extends RecyclerView.Adapter<TeacherResourcesEditAdapter.ResourceViewHolder> {

    /**
     * onBindViewHolder calls this for every row, so it must be set before the list is first bound,
     * or binding throws NullPointerException. The screen behind it owns the selection; rows keep
     * none.
     */
    public interface OnResourceListener {
        boolean isSelected(Resource resource);

        void onCheckedChanged(boolean isChecked, Resource resource);

        void onStartDrag(ResourceViewHolder dragViewHolder);
    }

    /**
     * The three views are looked up once per inflated row, so rebinding a recycled row doesn't
     * search its layout again.
     */
    public static class ResourceViewHolder extends RecyclerView.ViewHolder {
        final CheckBox selector;
        final TextView title;
        final View dragHandle;

        ResourceViewHolder(View itemView) {
            super(itemView);
            selector = itemView.findViewById(R.id.cb_selector);
            title = itemView.findViewById(R.id.tv_title);
            dragHandle = itemView.findViewById(R.id.iv_drag);
        }
    }

    private final Context context;
    /**
     * The caller's list is kept as passed, with no copy. Whoever reorders or changes it must
     * notify the adapter afterwards.
     */
    private final List<Resource> resources;
    private OnResourceListener listener;
    private boolean editMode;

    public TeacherResourcesEditAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setOnResourceListener(OnResourceListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every row, because the checkbox and handle visibility is set only in
     * onBindViewHolder.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResourceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_resource_edit, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final ResourceViewHolder holder, int position) {
        final Resource resource = resources.get(position);
        holder.title.setText(name(resource));
        holder.selector.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.dragHandle.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // A recycled row still holds the listener of its previous resource. It is removed first so
        // that setChecked below doesn't report a change for the wrong resource.
        holder.selector.setOnCheckedChangeListener(null);
        // The checked state comes from the listener, not from the recycled view, so each row shows
        // its own resource's selection.
        holder.selector.setChecked(listener.isSelected(resource));
        holder.selector.setOnCheckedChangeListener((button, isChecked) -> listener.onCheckedChanged(isChecked, resource));
        // A drag starts on the first touch of the handle, not after a long press. Returning false
        // leaves the event to the view's other handling.
        holder.dragHandle.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                listener.onStartDrag(holder);
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    /** A folder's name, or the name that the content of any other resource holds. */
    private static String name(Resource resource) {
        try {
            JSONObject content = new JSONObject(resource.getContent());
            // folderName wins when present, otherwise name, and "" when neither key exists. For
            // example, {"name":"a.pdf"} gives "a.pdf".
            return content.optString("folderName", content.optString("name"));
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }
}
