/*
 * Keeps the resources that the user opens or adds to "common" in the local resource-log store:
 * turns a resource into a record, records an opened resource as recent, adds a record to the
 * common ones and changes its top sign. Also fetches notebooks that the local note store lacks.
 */
package lib.mobile.app.note;

import android.content.Context;

import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.study.account.AccountManager;

import java.util.Collections;

import app.common.json.JsonProviderHolder;
import app.common.util.StringUtils;
import app.core.mobile.resource.db.WindowInsetListener;
import app.note.sync.NoteSyncManager;

public class NoteCacheManager {
    private static final NoteCacheManager INSTANCE = new NoteCacheManager();

    public static NoteCacheManager getInstance() {
        return INSTANCE;
    }

    /** The record of a resource, not yet stored; null when the resource has no cataid or key. */
    public static ResourceLog createLog(Context context, Resource resource) {
        if (resource == null || StringUtils.isEmpty(resource.getCataid()) || StringUtils.isEmpty(resource.getKey())) {
            return null;
        }
        ResourceLog log = new ResourceLog();
        log.setCataid(resource.getCataid());
        log.setKey(resource.getKey());
        log.setResourceJson(JsonProviderHolder.toJson(resource));
        log.setResource(resource);
        return log;
    }

    private static String uid() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    /** Records an opened resource as used now, keeping its top sign and order. */
    public void cacheResource(Context context, Resource resource) {
        ResourceLog log = createLog(context, resource);
        if (log == null) {
            return;
        }
        WindowInsetListener helper = WindowInsetListener.getInstance(context);
        ResourceLog stored = helper.findLog(uid(), log.getCataid(), log.getKey());
        if (stored != null) {
            log.setTopSign(stored.getTopSign());
            log.setOrderNumber(stored.getOrderNumber());
        }
        helper.insertLogs(uid(), Collections.singletonList(log));
    }

    /** Records the resource of an opened download as used now. */
    public void cacheTask(Context context, DownloadTask task) {
        cacheResource(context, task.getResource());
    }

    /**
     * Adds the record to the common ones, after the last of them: 1 when it was added, 0 when it
     * is common already.
     */
    public int pinLog(Context context, ResourceLog log) {
        WindowInsetListener helper = WindowInsetListener.getInstance(context);
        ResourceLog stored = helper.findLog(uid(), log.getCataid(), log.getKey());
        if (stored != null && stored.getTopSign() > 0) {
            return 0;
        }
        log.setTopSign(1);
        log.setOrderNumber(helper.countTopLogs(uid()));
        if (log.getResourceJson() == null && stored != null) {
            log.setResourceJson(stored.getResourceJson());
        }
        helper.insertLogs(uid(), Collections.singletonList(log));
        return 1;
    }

    public Boolean exists(Context context, ResourceLog log) {
        return WindowInsetListener.getInstance(context).countLogs(uid(), log.getCataid(), log.getKey()) > 0;
    }

    public Boolean updateFlag(Context context, ResourceLog log, int flag) {
        return setFlag(context, log.getCataid(), log.getKey(), flag);
    }

    /** Sets the top sign of a stored record; false when there is none. */
    public boolean setFlag(Context context, String cataid, String key, int flag) {
        return WindowInsetListener.getInstance(context).updateTopSign(uid(), cataid, key, flag) > 0;
    }

    /** The parent of book is not in the local note store: the notebooks are synced from the server. */
    public void fetchParent(Context context, NoteBook book) {
        NoteSyncManager.get(context).syncNoteBooks();
    }
}
