/*
 * Keeps one shared set of invite-code listeners, each tied to a lifecycle owner, and passes the
 * results of fetching the invite-code list to them. observeInviteCodes runs at most one fetch at a
 * time. On success the result is filled in so the list is never null, sorted with sortInviteCodes,
 * and handed to every listener; on failure the message goes to listeners in registration order
 * until one handles it. insertInviteCode and sortInviteCodes are static helpers that reorder a
 * list in place. observeJoinResult checks a single code and either opens the home screen or shows
 * a toast.
 */
package com.elnoren.mobile.study.home.micro;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.elnoren.mobile.study.home.mainpage.ui.HomeMicroAppActivity;

import framework.app.AppContext;
import app.base.error.ErrorMessages;
import app.common.util.ToastUtils;
import app.home.invite.ui.InviteCodeRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MicroInviteCodeManager {
    //单例模式
    public static volatile MicroInviteCodeManager instance = null;

    /**
     * The unsynchronised check skips the lock once the instance exists, and the second check
     * inside the lock stops two racing threads from both creating one.
     */
    public static MicroInviteCodeManager getInstance() {
        if (instance == null) {
            synchronized (MicroInviteCodeManager.class) {
                if (instance == null) {
                    instance = new MicroInviteCodeManager();
                }
            }
        }
        return instance;
    }

    //邀请码状态监听
    public boolean observing;
    /**
     * Keyed by lifecycle owner, so each owner holds at most one listener. The linked map keeps
     * registration order, which decides who sees errors first in notifyError.
     */
    public Map<LifecycleOwner, InviteCodeListener> listeners = new LinkedHashMap<>();

    public interface InviteCodeListener {
        void onInviteCodesChanged(InviteCodeData data);

        /**
         * Returning true marks the error as handled and stops it from reaching later listeners.
         */
        boolean onError(String errorMessage);
    }

    //观察邀请码的变化


    /**
     * 启动邀请码同步协议
     */
    public void observeInviteCodes() {
        // The check outside the lock is a quick exit; the repeated check under the class lock
        // stops two callers that both saw false from each starting a fetch.
        if (observing) {
            return;
        }
        //防止重复发起请求
        synchronized (MicroInviteCodeManager.class) {
            if (observing) {
                return;
            }
            // Stays true from here until the fetch succeeds or fails; while it is true, further
            // calls return without starting another request.
            observing = true;
         }

        // observeForever has no lifecycle owner, so the callback stays attached to the returned
        // LiveData. States that are neither success nor error leave observing true and notify
        // nobody.
        InviteCodeRepository.getInstance().fetchCodeList().observeForever(response -> {
            if (response.isSuccess()) {
                observing = false;
                DataModel<InviteCodeData> data = response.data;
                // Only a result value of 1 is passed on; any other result still clears observing
                // but tells no listener.
                if (data != null && data.getResult() == 1) {
                    // Missing data or a missing list is replaced by empty objects, so sorting and
                    // listeners never see null.
                    if (data.getData() == null) {
                        data.setData(new InviteCodeData());
                    }
                    if (data.getData().getList() == null) {
                        data.getData().setList(new ArrayList<>());
                    }
                    sortInviteCodes(data.getData());
                    notifyDataChanged(data.getData());
                }
            } else if (response.isError()) {
                observing = false;
                notifyError(ErrorMessages.getMessage(response.error));
            }

        });

    }

    /**
     * Sorts the list in place: the "000000" code first, then the code with isActive 1, then the
     * rest by sort value from high to low. For example, codes with sort 5, 9 and 2, none of them
     * active, come out 9, 5, 2.
     */
    public static void sortInviteCodes(InviteCodeData data) {
        if (data.getList().isEmpty()) return;
        //此处是Comparator<InviteCode>，泛型接口
        Collections.sort(data.getList(), new Comparator<InviteCode>() {
            @Override
            public int compare(InviteCode o1, InviteCode o2) {
                //首个排序固定是"000000"
                if ("000000".equals(o1.getDwcode()) && !"000000".equals(o2.getDwcode())) {
                    return -1;
                }
                if ("000000".equals(o2.getDwcode()) && !"000000".equals(o1.getDwcode())) {
                    return 1;
                }
                //选中 排第二
                if (o1.getIsActive() == 1 && o2.getIsActive() != 1) {
                    return -1;
                }
                if (o2.getIsActive() == 1 && o1.getIsActive() != 1) {
                    return 1;
                }

                //按排序值倒序
                if (o1.getSort() == o2.getSort()) {
                    return 0;
                }
                return (o1.getSort() > o2.getSort()) ? -1 : 1;
            }


        });


    }

    /**
     * 将用户所选的InviteCode内存更新插入到邀请码列表的最前(dwcode=000000的不动)
     */
    static public void insertInviteCode(InviteCodeData inCodesData, InviteCode code) {

        // Null data or a null code leaves the list unchanged; the list itself must not be null.
        if (inCodesData == null || code == null) {
            return;
        }
        List<InviteCode> codes = inCodesData.getList();

        // Clears only the first other code found with isActive 1, so a list that held at most one
        // active code still holds at most one.
        if (code.getIsActive() == 1) {
            //一次只允许有一个选择
            for (InviteCode inv : codes) {
                if (inv != code && inv.getIsActive() == 1) {
                    inv.setIsActive(0);
                    break;
                }
            }
        }

        // Removes any entry with the same dwcode (null matches null) so the code appears once,
        // then reinserts it at the front, after "000000" if that leads. For example, ["000000", A,
        // B] with B becomes ["000000", B, A], and [A, B] with B becomes [B, A].
        for (int i = 0; i < codes.size(); ++i) {
            if (Objects.equals(codes.get(i).getDwcode(), code.getDwcode())) {
                codes.remove(i);
                break;
            }
        }

        if (codes.size() > 0 && "000000".equals(codes.get(0).getDwcode())) {
            codes.add(1, code);
        } else {
            codes.add(0, code);
        }
    }

    /**
     * 注册监听邀请码状态
     */
    public void registerListener(LifecycleOwner owner, InviteCodeListener listener) {
        // A repeat call with the same owner and listener does nothing. A different listener
        // replaces the map entry, and each such call adds another destroy observer to the owner.
        if (listeners.get(owner) != listener) {
            owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
                @Override
                public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
                    // On destroy the owner's entry is dropped and this observer detaches itself,
                    // so destroyed screens are neither called back nor kept in the map.
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        unregisterListener(owner);
                        owner.getLifecycle().removeObserver(this);
                    }
                }
            });
            listeners.put(owner, listener);
        }
    }

    /**
     * Matches owners by identity and removes the first match; an owner not in the map leaves it
     * unchanged.
     */
    public void unregisterListener(LifecycleOwner owner) {
        for (Iterator<Map.Entry<LifecycleOwner, InviteCodeListener>> it = listeners.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<LifecycleOwner, InviteCodeListener> entry = it.next();
            if (entry.getKey() == owner) {
                it.remove();
                break;
            }
        }
    }

    private void notifyDataChanged(InviteCodeData data) {
        for (InviteCodeListener listener : listeners.values()) {
            if (listener != null) {
                listener.onInviteCodesChanged(data);
            }
        }
    }

    /**
     * Stops at the first listener whose onError returns true, so earlier-registered listeners get
     * the first chance to handle the message.
     */
    private void notifyError(String message) {
        for (InviteCodeListener listener : listeners.values()) {
            if (listener != null && listener.onError(message)) {
                break;
            }
        }
    }

    /**
     * The check is observed against the owner's lifecycle, so the callback stops once the owner is
     * destroyed; loading states are ignored.
     */
    public void observeJoinResult(LifecycleOwner owner, Context context, InviteCode code) {
        InviteCodeRepository.getInstance().checkCode(code.getDwcode()).observe(owner, response -> {
            if (response.isLoading()) {
                return;
            }
            if (response.isSuccess()) {
                if (response.data != null) {
                    // On result 2 the returned home config is read, and the home screen opens only
                    // for an active code other than "000000". Any other result shows the server's
                    // message as a toast.
                    if (response.data.getResult() == 2) {
                        InviteCode ic = response.data.getData().getHomeConfig();
                        if (ic != null && ic.getIsActive() == 1 && !"000000".equals(ic.getDwcode())) {//单位不能为0
                            //选中单位跳首页
                            HomeMicroAppActivity.start(context);
                        }
                    } else {
                        ToastUtils.showToast(AppContext.getInstance().getContext(), response.data.getMsg(), true);
                    }
                }
            } else if (response.isError()) {
                // A failed request shows a message derived from the error.
                ToastUtils.showToast(AppContext.getInstance().getContext(), ErrorMessages.getMessage(response.error));
            }
        });
    }


}
