/*
 * Lets a teacher pick tasks of a class: the class's tasks load from the course server and show as
 * a list with check boxes.
 */
package e.g.u.q0;

import android.app.Activity;
import android.app.AlertDialog;
import android.arch.lifecycle.LiveData;
import android.content.DialogInterface;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.fanya.ClassTask;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * select sends the request asynchronously. If the answer holds data, the dialog is shown, and OK
 * hands the checked tasks to the listener.
 */
public class ClassTaskSelector {
    /**
     * Called only from OK, and only with a non-empty list.
     */
    public interface OnTasksSelectedListener {
        void onTasksSelected(List<ClassTask> classTasks);
    }

    /**
     * The service is GET course/class/tasks with the query parameters courseId, clazzId and
     * keyword.
     */
    interface Api {
        @GET("course/class/tasks")
        Call<DataModel<List<ClassTask>>> loadTasks(@Query("courseId") String courseId, @Query("clazzId") String clazzId,
                                                   @Query("keyword") String keyword);
    }

    public static void select(final Activity activity, String courseId, String clazzId, String keyword,
                              final OnTasksSelectedListener listener) {
        // A fresh client is built per call. Retrofit runs the callbacks on Android's main thread,
        // so the dialog can be shown from them.
        ApiClientFactory.create("http://study-api.example/").build(Api.class).loadTasks(courseId, clazzId, keyword)
                .enqueue(new Callback<DataModel<List<ClassTask>>>() {
                    @Override
                    public void onResponse(Call<DataModel<List<ClassTask>>> call, Response<DataModel<List<ClassTask>>> response) {
                        // The dialog is skipped if the body or its data is null, or if the
                        // activity is finishing by the time the answer arrives, since a dialog
                        // cannot be shown for a finishing activity.
                        if (response.body() != null && response.body().getData() != null && !activity.isFinishing()) {
                            show(activity, response.body().getData(), listener);
                        }
                    }

                    // On a network failure nothing is shown and the listener is not called.
                    @Override
                    public void onFailure(Call<DataModel<List<ClassTask>>> call, Throwable t) {
                    }
                });
    }

    private static void show(Activity activity, final List<ClassTask> tasks, final OnTasksSelectedListener listener) {
        // titles, checked and tasks run parallel by index.
        String[] titles = new String[tasks.size()];
        final boolean[] checked = new boolean[tasks.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tasks.get(i).getTitle();
        }
        new AlertDialog.Builder(activity)
                .setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the row index; each toggle is recorded so the OK handler can
                        // read the final picks.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For tasks A, B and C with B and C checked, picked is [B, C], in list
                        // order.
                        List<ClassTask> picked = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                picked.add(tasks.get(i));
                            }
                        }
                        // OK with nothing checked just closes the dialog. Cancel has no handler
                        // and only dismisses.
                        if (!picked.isEmpty()) {
                            listener.onTasksSelected(picked);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
