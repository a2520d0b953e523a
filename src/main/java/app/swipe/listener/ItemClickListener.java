/*
 * Row tap listener of a SwipeRecyclerView.
 */
package app.swipe.listener;

import com.yanzhenjie.recyclerview.OnItemClickListener;

public interface ItemClickListener extends OnItemClickListener {
}
