/*
 * Sends one form request to the to-do create endpoint with the user's puid, the numeric type and
 * the attachment JSON as given. The request runs on the shared pool, and nothing reads its reply.
 */
package app.todo.ui;

import android.app.Activity;

import com.elnoren.study.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

import app.ContactsApi;
import app.note.sync.NoteSyncManager;
import app.task.BackgroundTask;
import app.task.TaskExecutor;

/** Creates a to-do of the given type on the server from an attachment (JSON). */
public class TodoCreator {

    public static void create(Activity activity, int type, String attachmentJson) {
        Map<String, String> form = new HashMap<>();
        form.put("puid", AccountManager.getInstance().getAccount().getPuid());
        form.put("type", String.valueOf(type));
        form.put("attachment", attachmentJson);
        TaskExecutor.getDefault().submit(new BackgroundTask<String>() {
            @Override
            public String doInBackground() throws Exception {
                return NoteSyncManager.request(ContactsApi.NOTE_HOST + "apis/todo/create", form);
            }
        }).execute();
    }
}
