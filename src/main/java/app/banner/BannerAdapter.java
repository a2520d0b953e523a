/*
 * Shows a list of image URLs as full-size, rounded, center-cropped pages in a RecyclerView.
 * setData copies the caller's list into the adapter's own list and redraws everything.
 * onBindViewHolder passes each URL to the pluggable ImageLoader. Each holder turns a click into a
 * PageSelectListener callback that carries the adapter position.
 */
package app.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ImageViewHolder> {

    public Context context;
    public PageSelectListener itemClickListener;
    public ImageLoader imageLoader;
    /**
     * setData clears and refills this list instead of keeping the caller's list, so later changes
     * to the caller's list do not show up here.
     */
    public List<String> data = new ArrayList<>();
    /**
     * Read only in onCreateViewHolder, so a new radius affects only holders created after the
     * change.
     */
    public int cornerRadius = 0;

    public BannerAdapter(Context context) {
        this.context = context;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // Without a loader, binding is skipped and nothing is drawn.
        if (imageLoader != null) {
            imageLoader.load(context, (ImageView) holder.itemView, data.get(position), R.drawable.bg_img_default);
        }
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The page view is the RoundedImageView itself, which fills the parent; onBindViewHolder
        // relies on this when it casts itemView to ImageView.
        RoundedImageView imageView = new RoundedImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornerRadius(cornerRadius);
        return new ImageViewHolder(imageView);
    }

    @NBSInstrumented
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (itemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while data is
                // changing, and that value is passed on as it is.
                itemClickListener.onPageSelected(getAdapterPosition());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public void setItemClickListener(PageSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setData(List<String> data) {
        this.data.clear();
        // A null or empty list leaves the adapter empty; notifyDataSetChanged runs in every case,
        // so stale pages disappear.
        if (data != null && !data.isEmpty()) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public interface PageSelectListener {
        void onPageSelected(int position);
    }

}
