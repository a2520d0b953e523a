/*
 * The common-record sort screen: the pinned and recent records with a check box and a drag handle
 * each (RecentRecordAdapter over CommonRecordSortViewModel). Rows are dragged within their part;
 * the checked rows are the view model's sortedRecords, and the delete button, enabled while a
 * pinned row is checked, takes them off the server's common list and unpins them here. Leaving
 * after a drag saves the order and sends the pinned order first, as the recent-records screen does.
 */
package com.elnoren.mobile.study.record.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.record.viewmodel.CommonRecordSortViewModel;

import app.client.mobile.study.record.ui.RecentRecordAdapter;
import core.common.library.activity.BaseActivity;

/**
 * Its state sits in public fields shared by the anonymous listeners. orderChanged is set once any
 * drag reorders rows, and it decides whether onBackPressed saves anything.
 */
public class CommonRecordSortActivity extends BaseActivity {
    public CommonRecordSortViewModel viewModel;
    public RecentRecordAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public View deleteButton;
    public boolean orderChanged;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonRecordSortActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_record_sort);
        viewModel = ViewModelProviders.of(this).get(CommonRecordSortViewModel.class);
        // The adapter works on viewModel.getRecords(), the same list that onBackPressed scans for
        // pinned records.
        adapter = new RecentRecordAdapter(this, viewModel.getRecords());
        adapter.setReorderListener(new RecentRecordAdapter.ReorderListener() {
            @Override
            public void startDrag(RecentRecordAdapter.RecordViewHolder viewHolder) {
                // Drags start only through this callback, because long-press drag is off in
                // SortCallback. itemTouchHelper is assigned further down, before the records load,
                // so it is set by the time a row can ask.
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onOrderChanged() {
                orderChanged = true;
            }
        });
        adapter.setSelectionListener(new RecentRecordAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(ResourceLog log, int index, boolean selected) {
                // Remove-then-add keeps each record at most once. A record checked again moves to
                // the end, so sortedRecords lists the checked rows in the order they were checked.
                viewModel.getSortedRecords().remove(log);
                if (selected) {
                    viewModel.getSortedRecords().add(log);
                }
                // Re-evaluated from hasTopSign on every check change, whether a row was checked or
                // unchecked.
                deleteButton.setEnabled(viewModel.hasTopSign());
            }

            @Override
            public boolean isSelected(ResourceLog log, int index) {
                // The check state comes from list membership, so it survives rebinding and
                // scrolling.
                return viewModel.getSortedRecords().contains(log);
            }
        });
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new SortCallback());
        itemTouchHelper.attachToRecyclerView(list);
        deleteButton = findViewById(R.id.btn_delete);
        // Stays disabled until a check change enables it.
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(v -> deleteSelected());
        // Any new value of the records LiveData redraws the whole list; the value itself is not
        // read.
        viewModel.getRecordsLiveData().observe(this, records -> adapter.notifyDataSetChanged());
        viewModel.loadRecords();
    }

    private void deleteSelected() {
        // Disabled before the request, so a second tap cannot send it twice. Only a failed or
        // rejected answer enables it again here.
        deleteButton.setEnabled(false);
        viewModel.submitTopRecords().observe(this, result -> {
            if (result == null || result.isLoading()) {
                return;
            }
            // A failure, a missing body or a result other than 1 leaves the checked rows and their
            // pins as they were.
            if (!result.isSuccess() || result.data == null || result.data.getResult() != 1) {
                deleteButton.setEnabled(true);
                return;
            }
            // Pins are cleared locally on every checked record before removeTopRecords runs, so
            // that call sees topSign 0 on them.
            for (ResourceLog log : viewModel.getSortedRecords()) {
                log.setTopSign(0);
            }
            viewModel.removeTopRecords().observe(this, saved -> {
                // Runs on each value the LiveData delivers, whatever it holds. The selection is
                // emptied and the records reloaded, and the button stays disabled until a later
                // check change enables it.
                viewModel.getSortedRecords().clear();
                viewModel.loadRecords();
            });
        });
    }

    @Override
    public void onBackPressed() {
        // With no drag, nothing is saved and the screen closes as usual.
        if (!orderChanged) {
            super.onBackPressed();
            return;
        }
        boolean pinned = false;
        for (ResourceLog log : viewModel.getRecords()) {
            // pinned becomes true if any record has topSign 1; an empty list counts as nothing
            // pinned.
            pinned |= log.getTopSign() == 1;
        }
        if (!pinned) {
            // Nothing pinned to send: only the local order is saved.
            viewModel.removeRecords().observe(this, saved -> finish());
            return;
        }
        // removeRecords runs first, and cancelTopRecords starts only when it delivers a value. The
        // screen closes on cancelTopRecords' first non-loading result, or on a null one. This path
        // never calls super.onBackPressed.
        viewModel.removeRecords().observe(this, saved ->
                viewModel.cancelTopRecords().observe(this, result -> {
                    if (result == null || !result.isLoading()) {
                        finish();
                    }
                }));
    }

    /** Drags record rows; the divider row stays where it is. */
    private class SortCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Only record rows can be dragged, up or down and never swiped. Any other holder, such
            // as the divider row, gets no flags and stays put.
            return viewHolder instanceof RecentRecordAdapter.RecordViewHolder
                    ? makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) : 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Off so a long press does not start a drag; dragging begins only through the
            // adapter's startDrag callback.
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
            // Refusing a non-record target stops a row from crossing the divider, which keeps each
            // row within its part.
            if (!(to instanceof RecentRecordAdapter.RecordViewHolder)) {
                return false;
            }
            // Positions are read at the moment of the move, and the adapter reorders its rows from
            // them.
            adapter.moveItem(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only the start of a drag on a record row marks it; other holders and states go to
            // super alone.
            if (viewHolder instanceof RecentRecordAdapter.RecordViewHolder && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                ((RecentRecordAdapter.RecordViewHolder) viewHolder).onItemSelected();
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // clearView runs when the drag and its settle animation end, and it undoes the mark
            // set in onSelectedChanged.
            if (viewHolder instanceof RecentRecordAdapter.RecordViewHolder) {
                ((RecentRecordAdapter.RecordViewHolder) viewHolder).onItemClear();
            }
        }
    }
}
