/*
 * Runs the draft box's two server calls off the main thread, each a form request through
 * NoteSyncManager that carries the signed-in user's puid. refresh reports only through a
 * SyncFinishEvent on EventBus, while clearDrafts reports through a LiveData bound to the calling
 * activity. Neither method keeps state between calls, and get builds a new manager each time.
 */
package app.note;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;

import com.elnoren.mobile.note.Note;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.to.TData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ContactsApi;
import app.core.library.network.ApiResult;
import app.note.data.NoteManager;
import app.note.event.SyncFinishEvent;
import app.note.sync.NoteSyncManager;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/** The draft box's server side: syncing the drafts and clearing them all. */
public class NoteRefreshManager {

    private static final Gson GSON = new Gson();
    private final Context context;

    private NoteRefreshManager(Context context) {
        // Only the application context is kept, so an activity passed to get is not held by the
        // background tasks.
        this.context = context.getApplicationContext();
    }

    public static NoteRefreshManager get(Context context) {
        return new NoteRefreshManager(context);
    }

    /** Sends the local drafts, keeps the server's list of drafts, then posts SyncFinishEvent. */
    public void refresh() {
        TaskExecutor.getSingle().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                NoteManager drafts = NoteManager.get(context);
                boolean success = false;
                try {
                    Map<String, String> form = form();
                    form.put("drafts", GSON.toJson(drafts.getAllDrafts()));
                    // Any failure here, including a network error, unparsable JSON or a null
                    // answer, lands in the catch and counts as not synced.
                    TData<List<Note>> answer = GSON.fromJson(NoteSyncManager.request(ContactsApi.getNoteSyncUrl("syncDrafts"), form),
                            new TypeToken<TData<List<Note>>>() {
                            }.getType());
                    // Only result 1 changes local data: the local drafts are dropped and replaced
                    // by the server's list, so a draft the server did not return is gone
                    // afterwards; any other result leaves the local drafts as they were.
                    if (answer.getResult() == 1) {
                        drafts.deleteAllDrafts();
                        for (Note note : answer.getData()) {
                            drafts.saveDraft(note);
                        }
                        success = true;
                    }
                } catch (Exception e) {
                    success = false;
                }
                // Both flags of the event carry the same outcome.
                EventBus.getDefault().post(new SyncFinishEvent(success, success));
                return null;
            }
        }).execute();
    }

    /** Clears the drafts on the server; the observer sees loading, then the answer or the error. */
    public void clearDrafts(Activity activity, Observer<ApiResult<TData<String>>> observer) {
        MutableLiveData<ApiResult<TData<String>>> result = new MutableLiveData<>();
        // The cast needs an activity that is a LifecycleOwner, and observe and setValue need the
        // main thread, so clearDrafts must be called from it; the observer stops getting values
        // once the activity is destroyed.
        result.observe((LifecycleOwner) activity, observer);
        result.setValue(ApiResult.loading());
        TaskExecutor.getDefault().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                try {
                    TData<String> answer = GSON.fromJson(NoteSyncManager.request(ContactsApi.getNoteSyncUrl("clearDrafts"), form()),
                            new TypeToken<TData<String>>() {
                            }.getType());
                    // Any parsed answer counts as success here, whatever its result code, so the
                    // observer has to check the answer's result itself.
                    result.postValue(ApiResult.success(answer));
                } catch (Exception e) {
                    result.postValue(ApiResult.error(e));
                }
                return null;
            }
        }).execute();
    }

    private static Map<String, String> form() {
        // A new map on each call, because refresh adds its drafts entry to the map it gets.
        Map<String, String> form = new HashMap<>();
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        return form;
    }
}
