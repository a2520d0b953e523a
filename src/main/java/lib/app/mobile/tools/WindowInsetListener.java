/*
 * Binds each BottomTool of one page to an item_editor_tool row, taking the title from its info or,
 * without info, its name, and the icon from the package drawable named by the info's logo.
 */
package lib.app.mobile.tools;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.BottomTool;

import java.util.List;

/**
 * The grid adapter of one page of an editor panel's tools: each tool's icon (a drawable named by
 * its info's logo) and title.
 */
public class WindowInsetListener extends RecyclerView.Adapter<WindowInsetListener.ToolHolder> {
    private final Context context;
    private final List<BottomTool> tools;

    public WindowInsetListener(Context context, List<BottomTool> tools) {
        this.context = context;
        this.tools = tools;
    }

    @Override
    public ToolHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent still
        // supplies its layout params.
        return new ToolHolder(LayoutInflater.from(context).inflate(R.layout.item_editor_tool, parent, false));
    }

    @Override
    public void onBindViewHolder(ToolHolder holder, int position) {
        BottomTool tool = tools.get(position);
        holder.title.setText(tool.getInfo() == null ? tool.getName() : tool.getInfo().getTitle());
        // Missing info or logo gives 0, as does getIdentifier when no drawable has that name; a
        // logo "ic_x" with no such drawable falls back to item_att_reslib.
        int icon = tool.getInfo() == null || tool.getInfo().getLogo() == null ? 0
                : context.getResources().getIdentifier(tool.getInfo().getLogo(), "drawable", context.getPackageName());
        holder.icon.setImageResource(icon != 0 ? icon : R.drawable.item_att_reslib);
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    /**
     * Finds the icon and title views once per row, so binding only sets them.
     */
    static class ToolHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ToolHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_tool_icon);
            title = itemView.findViewById(R.id.tv_tool_title);
        }
    }
}
