/*
 * The rows of the history of recommended resources: each shows its resource's title and opens it
 * on a tap.
 */
package core.common.mobile.study.home.mainpage.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import org.json.JSONObject;

import java.util.List;

/**
 * Adapter for the history list. It binds each RecommendData to one row showing its resource's
 * title, and passes taps to the listener given to setOnRecommendClickListener.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private final Context context;
    private final List<RecommendData> list;
    /**
     * Optional. When null, taps do nothing. It can be set after rows are bound, because the click
     * handler reads this field at tap time.
     */
    private OnRecommendClickListener listener;

    public HistoryAdapter(Context context, List<RecommendData> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnRecommendClickListener(OnRecommendClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mainpage_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RecommendData data = list.get(position);
        holder.title.setText(titleOf(data.getResource()));
        // The lambda captures this position's data, and it checks the listener only when the tap
        // happens.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRecommendClick(data);
            }
        });
    }

    /** The resource's title from its content, else its key. */
    static String titleOf(Resource resource) {
        try {
            // optString returns "" when "title" is missing, so both a missing title and an empty
            // title fall back to the key. For example, content {"title":"Algebra"} gives
            // "Algebra", while {"id":3} gives the key.
            String title = new JSONObject(resource.getContent()).optString("title");
            if (!title.isEmpty()) {
                return title;
            }
        } catch (Exception ignored) {
        }
        return resource.getKey();
    }

    @Override
    public int getItemCount() {
        // The row count reads the list live, so rows can change only if the caller changes this
        // same list.
        return list.size();
    }

    public interface OnRecommendClickListener {
        void onRecommendClick(RecommendData data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
