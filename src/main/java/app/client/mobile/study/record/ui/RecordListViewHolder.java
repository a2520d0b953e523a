/*
 * A row of the recent-records list: a record with its pin action, delete action and drag handle.
 */
package app.client.mobile.study.record.ui;

import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.R;

public class RecordListViewHolder extends BaseRecordViewHolder {
    public ImageView deleteView;

    public RecordListViewHolder(View itemView) {
        super(itemView);
        deleteView = itemView.findViewById(R.id.iv_delete);
    }

    @Override
    public void onItemSelected() {
        itemView.setTranslationZ(10f);
    }

    @Override
    public void onItemClear() {
        itemView.setTranslationZ(0f);
    }
}
