/*
 * Once per account, copies the currently active unit from the home config list into the resource
 * record log and then signals a refresh. checkAndPostEvent drives uploadCompatRecords, which picks
 * the active InviteCode, serializes it into a Resource and submits it through ResourceLogManager.
 * Completion is remembered in shared preferences under a key built from the account puid, and
 * isCompatDone checks that flag before any work starts.
 */
package app.home.record;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import framework.app.AppContext;
import app.common.util.PreferenceUtils;
import app.common.util.StringUtils;
import common.util.TaskRunner;
import app.core.mobile.study.home.event.RecordRefreshEvent;
import app.home.invite.ui.InviteCodePopup;
import lib.mobile.app.note.NoteCacheManager;
import e.o.g.GsonProvider;
import app.resource.log.ResourceLogManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 每个账号只执行一次：把当前激活的单位写入记录
 */
@NBSInstrumented
public class RecordCompat {

    /**
     * The full key is PREF_KEY_PREFIX plus the account puid, so each account keeps its own flag in
     * this preference file.
     */
    public static final String PREF_NAME = "sp_cx_record_compat";
    public static final String PREF_KEY_PREFIX = "record_compat_";

    // 写入成功后发送刷新事件
    public static void checkAndPostEvent(List<InviteCode> homeConfigList) {
        // Only an explicit TRUE posts RecordRefreshEvent(true); false from a skipped or failed
        // upload posts nothing.
        uploadCompatRecords(homeConfigList).observeForever(result -> {
            if (result == Boolean.TRUE) {
                EventBus.getDefault().post(new RecordRefreshEvent(true));
            }
        });
    }

    // 写入记录后结果为 true，否则为 false
    public static LiveData<Boolean> uploadCompatRecords(List<InviteCode> homeConfigList) {
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        // Null, empty or already-done input reports false at once without touching preferences, so
        // the flag stays as it is.
        if (homeConfigList == null
                || homeConfigList.isEmpty()
                || isCompatDone()) {
            data.postValue(false);
            return data;
        }

        // 取出当前激活的单位
        InviteCode current = null;
        // The first entry with isActive == 1 wins; if none matches, current stays null and the
        // else branch marks the account done.
        for (InviteCode ic : homeConfigList) {
            if (ic.getIsActive() == 1) {
                current = ic;
                break;
            }
        }

        InviteCode finalCurrent = current;
        // A blank dwcode or InviteCodePopup.EMPTY_DWCODE counts as having no valid unit.
        if (current != null && StringUtils.isNotEmpty(current.getDwcode())
                && !InviteCodePopup.EMPTY_DWCODE.equals(current.getDwcode())) {
            try {
                Application app = AppContext.getInstance().getApplication();
                Resource resource = new Resource();
                // The resource uses a fixed cataid, the dwcode as key, and the whole active
                // InviteCode as JSON content.
                resource.setCataid("100000031");
                resource.setKey(finalCurrent.getDwcode());
                Gson gson = GsonProvider.getGson();
                String json = !(gson instanceof Gson) ?
                        gson.toJson(finalCurrent) : NBSGsonInstrumentation.toJson(gson, finalCurrent);

                resource.setContent(json);

                ResourceLog log = NoteCacheManager.createLog(app, resource);
                if (log != null) {
                    // When the log status arrives, status 1 also triggers addOrDeleteRemoteLog with a
                    // NoOpObserver; any status, null included, then reports true.
                    ResourceLogManager
                            .getInstance()
                            .pinLog(app, log)
                            .observeForever(status -> {
                                if (status != null && status == 1) {
                                    ResourceLogManager.getInstance().addOrDeleteRemoteLog(log, 1)
                                            .observeForever(new NoOpObserver<>());
                                }
                                data.postValue(true);
                            });
                    // 存储已经兼容过去了
                    markCompatDone();
                } else {
                    // NoteCacheManager gave no log, so the flag is not set and a later call will
                    // try again.
                    data.postValue(false);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // Any failure while building or submitting reports false without setting the flag,
                // which leaves room for a retry.
                data.postValue(false);
            }
        } else {
            // 没有有效的当前单位
            markCompatDone();
            // The flag was set just above, so an account without a valid active unit is never
            // retried.
            data.postValue(false);
        }
        return data;
    }

    // 记录当前账号已经兼容过
    public static void markCompatDone() {
        TaskRunner.execute(() -> {
            Application app = AppContext.getInstance().getApplication();
            // The key must be built exactly as in isCompatDone, or the stored flag would never be
            // found.
            String key = PREF_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid();
            PreferenceUtils.putBoolean(app, PREF_NAME, key, true);
        });
    }

    // 当前账号是否已经兼容过
    public static boolean isCompatDone() {
        try {
            Application app = AppContext.getInstance().getApplication();
            String key = PREF_KEY_PREFIX + AccountManager.getInstance().getAccount().getPuid();
            // Defaults to false, so an account with no stored flag gets the upload.
            return PreferenceUtils.getBoolean(app, PREF_NAME, key, false);
        } catch (Throwable ignore) {
            // Any exception while reading is logged and treated as not done.
            ignore.printStackTrace();
        }
        return false;
    }
}
