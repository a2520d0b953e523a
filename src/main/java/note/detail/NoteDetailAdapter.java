/*
 * Adapter with exactly one row, which shows the single NoteDetailWebView it was given. Every
 * position reports VIEW_TYPE_NOTE, so onCreateViewHolder always wraps that same web view in a
 * NoteDetailViewHolder. Nothing is bound per position.
 */
package note.detail;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.note.widget.NoteDetailWebView;

public class NoteDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public NoteDetailWebView webView;

    public NoteDetailAdapter(NoteDetailWebView webView) {
        this.webView = webView;
    }

    public static final int VIEW_TYPE_NOTE = 1;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NOTE) {
            return new NoteDetailViewHolder(webView);
        }
        return null;
    }

    /**
     * Nothing to bind, because the holder's view is the web view passed to the constructor.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_NOTE;
    }

    public static class NoteDetailViewHolder extends RecyclerView.ViewHolder {

        public NoteDetailViewHolder(View itemView) {
            super(itemView);
        }
    }
}
