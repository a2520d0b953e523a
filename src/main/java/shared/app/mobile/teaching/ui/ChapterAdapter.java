/*
 * The rows of the chapter picker: one chapter each, indented by its layer; a top-layer chapter
 * has a check box whose state comes from, and goes to, the SelectionListener.
 */
package shared.app.mobile.teaching.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.Holder> {
    /**
     * The adapter keeps no selection of its own; it must be set before the first bind, because
     * binding calls it on every row.
     */
    public interface SelectionListener {
        boolean isSelected(Knowledge knowledge);

        void onSelectionChanged(boolean selected, Knowledge knowledge);
    }

    private final Context context;
    /**
     * Held as passed in, so the caller's list is what the rows show.
     */
    private final List<Knowledge> chapters;
    private SelectionListener selectionListener;

    public ChapterAdapter(Context context, List<Knowledge> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public Object getItem(int position) {
        return chapters.get(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_chapter_select, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Knowledge knowledge = chapters.get(position);
        holder.name.setText(knowledge.name);
        // Indent is 48 px per layer below the first: layer 1 gets 0, layer 3 gets 96, and a layer
        // of 0 or less is clamped to 0.
        holder.itemView.setPadding(Math.max(0, knowledge.layer - 1) * 48, 0, 0, 0);
        // Removing the old listener first stops setChecked on a recycled holder from reporting a
        // change for the chapter it showed before.
        holder.check.setOnCheckedChangeListener(null);
        // Only top-layer chapters get a visible check box, though every row still has its state
        // set.
        holder.check.setVisibility(knowledge.layer == 1 ? View.VISIBLE : View.GONE);
        // The state is read from the listener on every bind because recycled views carry the last
        // row's check.
        holder.check.setChecked(selectionListener.isSelected(knowledge));
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The chapter is captured per bind, so the callback names the row now shown.
                selectionListener.onSelectionChanged(isChecked, knowledge);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvChapterName);
            check = itemView.findViewById(R.id.cbSelector);
        }
    }
}
