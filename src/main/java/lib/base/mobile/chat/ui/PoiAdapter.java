/*
 * Rows of the nearby places: name and address, the selected one marked.
 */
package lib.base.mobile.chat.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.mobile.R;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    private final List<PoiInfo> poiList;
    /**
     * Compared by reference in getView, so only the same PoiInfo instance held in poiList gets
     * marked; an equal copy does not. Null marks no row.
     */
    private PoiInfo selectedPoi;

    public PoiAdapter(List<PoiInfo> poiList) {
        // The list is kept, not copied, so later changes to it show up the next time the rows are
        // drawn.
        this.poiList = poiList;
    }

    public PoiInfo getSelectedPoi() {
        return selectedPoi;
    }

    public void setSelectedPoi(PoiInfo selectedPoi) {
        // The adapter is not notified here, so rows keep their old mark until notifyDataSetChanged
        // or another redraw.
        this.selectedPoi = selectedPoi;
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public PoiInfo getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as-is; this is safe because every row sets its name, its
        // address and its mark, so nothing is left from a previous place.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poi, parent, false);
        PoiInfo info = poiList.get(position);
        ((TextView) view.findViewById(R.id.tv_name)).setText(info.name);
        ((TextView) view.findViewById(R.id.tv_address)).setText(info.address);
        // INVISIBLE rather than GONE keeps the mark's space, so the text does not shift when the
        // selection moves.
        view.findViewById(R.id.iv_selected).setVisibility(info == selectedPoi ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
