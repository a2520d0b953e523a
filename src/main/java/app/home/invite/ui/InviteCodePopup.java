/*
 * Full-screen popup that lists invite codes (units) and lets the user switch the active one.
 * showWithData fills the shared inviteCodes list, which the adapter reads directly, and moves the
 * popup's own lifecycle to RESUMED. Tapping an inactive code calls InviteCodeRepository.checkCode
 * and observes the result against that lifecycle, so observation ends once onDismiss marks it
 * DESTROYED. A result of 2 dismisses the popup and hands the returned active config to
 * PopupCallback.onCodeSelected, and every dismissal also calls onClose.
 */
package app.home.invite.ui;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.error.ErrorMessages;
import app.common.util.ToastUtils;
import app.home.invite.adapter.InviteCodeAdapter;
import base.popup.PopupPositioner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class InviteCodePopup implements LifecycleOwner, PopupWindow.OnDismissListener, OnItemClickListener {

    /**
     * Entries with this dwcode are dropped from the list, and RecordCompat treats it as no valid
     * unit.
     */
    public static final String EMPTY_DWCODE = "000000";

    /**
     * Used to defer adapter refreshes while the RecyclerView is computing layout.
     */
    public Handler handler = new Handler();
    public Activity activity;
    public LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public PopupWindow popupWindow;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    /**
     * The adapter holds this same list instance; showWithData clears and refills it in place, so
     * updates show after a notify.
     */
    public List<InviteCode> inviteCodes = new ArrayList<>();
    public InviteCodeAdapter adapter;
    public PopupCallback callback;

    public InviteCodePopup(Activity context) {
        this.activity = context;

        View view = LayoutInflater.from(activity).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = view.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        loadingView = view.findViewById(com.fanzhou.R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        recyclerView.setOnItemClickListener(this);
        adapter = new InviteCodeAdapter(inviteCodes);
        recyclerView.setAdapter(adapter);

        // A full-screen popup with a half-transparent black background; focusable and
        // outside-touchable, so the back key or an outside touch dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        popupWindow.setOnDismissListener(this);

        view.setOnClickListener(v -> dismiss());
    }

    private void notifyAdapterChanged() {
        // RecyclerView throws when notified during a layout pass, so the refresh is posted to run
        // after it; the posted call is skipped if popupWindow has since been cleared.
        if (recyclerView.isComputingLayout()) {
            handler.post(() -> {
                if (popupWindow != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onDismiss() {
        // 设置当前单位为没有选中
        adapter.setSelectedCode(null);

        // onClose fires on every dismissal, whether from a touch outside, a click on the root view
        // or a switch with result 2.
        if (callback != null) {
            callback.onClose();
        }
        // 需要退出编辑状态
        if (adapter.isEditMode()) {
            // Leaving edit mode here means the next show starts in normal mode.
            adapter.setEditMode(false);
            notifyAdapterChanged();
        }
        // 销毁状态
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
    }

    public void showWithData(View anchor, InviteCodeData data) {
        // Hides any loading overlay left over from an earlier validation.
        loadingView.setVisibility(View.GONE);
        this.inviteCodes.clear();
        if (data != null && data.getList() != null) {
            this.inviteCodes.addAll(data.getList());
            // Default entries are removed after copying, so the adapter never shows them; null
            // data or a null list shows an empty popup.
            removeDefaultCodes(this.inviteCodes);
        }
        PopupPositioner.show(activity, anchor, popupWindow);
        adapter.notifyDataSetChanged();
        // start lifecycle
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void removeDefaultCodes(List<InviteCode> inviteCodes) {
        if (inviteCodes == null || inviteCodes.isEmpty()) {
            return;
        }
        Iterator<InviteCode> iterator = inviteCodes.iterator();
        while (iterator.hasNext()) {
            InviteCode code = iterator.next();
            // Objects.equals tolerates a null dwcode, and removal goes through the iterator so
            // that editing the list mid-loop does not throw; for example codes [123456, 000000]
            // become [123456].
            if (Objects.equals(code.getDwcode(), EMPTY_DWCODE)) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Taps that CommonUtils.isFastClick flags are ignored entirely.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // In edit mode a tap only leaves edit mode; it neither selects nor validates.
        if (adapter.isEditMode()) {
            adapter.setEditMode(false);
            notifyAdapterChanged();
        } else {
            // The tapped item is highlighted at once; only an inactive code (isActive == 0) is
            // validated, so tapping the active one just highlights it until dismissal.
            InviteCode inviteCode = adapter.getItem(position);
            // 设置当前选中单位
            adapter.setSelectedCode(inviteCode);
            notifyAdapterChanged();

            // 如果当前单位没有激活，则去校验一下
            if (inviteCode.getIsActive() == 0) {
                validateCode(inviteCode);
            }
        }
    }

    private void validateCode(InviteCode inviteCode) {
        // Observed with this popup as owner, so LiveData drops the observer once onDismiss marks
        // the lifecycle DESTROYED.
        InviteCodeRepository
                .getInstance()
                .checkCode(inviteCode.getDwcode())
                .observe(this, result -> {
                    // Loading shows the overlay; any final state hides it again.
                    if (result.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        if (result.isSuccess()) {
                            // 清除选中态
                            adapter.setSelectedCode(null);
                            notifyAdapterChanged();
                            if (result.data != null) {
                                InviteCodeResult data = result.data;
                                // Only result 2 closes the popup, and the config reaches
                                // onCodeSelected only when present with isActive 1; any other
                                // result keeps the popup open and shows the server message.
                                if (data.getResult() == 2) {
                                    // result 为 2 时关闭弹窗并回调新的单位配置
                                    popupWindow.dismiss();
                                    InviteCode config = result.data.getData().getHomeConfig();
                                    if (config != null && config.getIsActive() == 1) {
                                        if (callback != null) {
                                            callback.onCodeSelected(config);
                                        }
                                    }
                                } else {
                                    ToastUtils.show(activity, data.getMsg(), true);
                                }
                            }
                        } else if (result.isError()) {
                            // 清除选中态
                            adapter.setSelectedCode(null);
                            notifyAdapterChanged();
                            // On error the message comes from ErrorMessages; a result that is
                            // neither success nor error leaves the selection highlighted.
                            ToastUtils.show(activity, ErrorMessages.getMessage(result.error));
                        }
                    }
                });
    }

    /**
     * Optional; with a null callback, selection and close events go nowhere.
     */
    public void setCallback(PopupCallback callback) {
        this.callback = callback;
    }

    /**
     * onCodeSelected receives an active home config after a switch with result 2; onClose runs on
     * every dismissal.
     */
    public interface PopupCallback {
        void onCodeSelected(InviteCode code);

        void onClose();
    }
}
