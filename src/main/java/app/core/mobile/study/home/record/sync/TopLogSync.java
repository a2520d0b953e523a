/*
 * Saves the edits of the common list: applyChanges writes them to the local record store at once,
 * submitChanges sends them to the record server (added apps, removed apps, then the order, each
 * only when there is one) and emits true when every request succeeded.
 */
package app.core.mobile.study.home.record.sync;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.core.mobile.resource.db.WindowInsetListener;
import app.resource.log.ResourceLogManager;
import framework.app.AppContext;
import retrofit2.Call;

public class TopLogSync {

    public static void applyChanges(List<ResourceLog> pinned, List<ResourceLog> unpinned, ArrayList<ResourceLog> order) {
        WindowInsetListener helper = WindowInsetListener.getInstance(AppContext.getInstance().getContext());
        String uid = AccountManager.getInstance().getAccount().getUid();
        helper.insertLogs(uid, pinned);
        for (ResourceLog log : unpinned) {
            helper.updateTopSign(uid, log.getCataid(), log.getKey(), 0);
        }
        if (order != null) {
            for (int i = 0; i < order.size(); i++) {
                order.get(i).setOrderNumber(i);
            }
            helper.saveOrder(order);
        }
    }

    public static LiveData<Boolean> submitChanges(List<ResourceLog> pinned, List<ResourceLog> unpinned, ArrayList<ResourceLog> order) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        ResourceLogManager manager = ResourceLogManager.getInstance();
        new Thread(() -> {
            boolean ok = (pinned.isEmpty() || execute(manager.uploadLogContents(pinned)))
                    && (unpinned.isEmpty() || execute(manager.deleteRemoteLogs(unpinned)))
                    && (order == null || execute(manager.submitLogOrder(order)));
            result.postValue(ok);
        }).start();
        return result;
    }

    private static boolean execute(Call<?> call) {
        try {
            return call != null && call.execute().isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }
}
