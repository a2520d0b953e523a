/*
 * A singleton that ties the signed-in user's course use to one client id, generated at random once
 * per process. start() sends an activate request and then schedules checkTask on the main-thread
 * handler. Each check reschedules itself every CHECK_INTERVAL_MS until the server reports this
 * client inactive or stop() is called. A session counter marks every start and stop, so replies to
 * requests sent before the last stop are ignored. That keeps an old listener from ever hearing a
 * conflict, and it keeps a second polling chain from forming.
 */
package base.app.course.web.page.client.monitor;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.study.account.AccountManager;

import org.json.JSONObject;

import java.util.UUID;

import app.network.ApiClientFactory;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Keeps a course open on one client at a time: start() tells the server that this client is now
 * the user's active one and then asks every CHECK_INTERVAL_MS whether it still is; once another
 * client has taken over, the monitor stops and the listener gets the server's message.
 */
public class ClientConflictMonitor {
    public static final long CHECK_INTERVAL_MS = 10000;
    private static final String BASE_URL = "http://study-api.example/";
    private static final ClientConflictMonitor INSTANCE = new ClientConflictMonitor();

    public interface Listener {
        void onConflict(String reason);
    }

    interface Api {
        @GET("client/active")
        Call<String> activate(@Query("uid") String uid, @Query("clientId") String clientId);

        @GET("client/check")
        Call<String> check(@Query("uid") String uid, @Query("clientId") String clientId);
    }

    /**
     * This id stays the same for the life of the process, so the server sees it as a single client
     * across repeated starts.
     */
    private final String clientId = UUID.randomUUID().toString();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    /**
     * It goes up on every stop, and start begins with a stop, so each callback compares the value
     * it captured with the current one to tell whether it still belongs to the latest start.
     */
    private int session;
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Captured before the request, so a stop or restart while it is in flight makes the
            // reply stale.
            final int current = session;
            api().check(uid(), clientId).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (listener == null || current != session) {
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject(response.body());
                        // Only an explicit active of 0 counts as a conflict; a missing field
                        // defaults to 1 and polling goes on.
                        if (data.optInt("active", 1) == 0) {
                            // The listener is saved first because stop() sets the field to null.
                            Listener conflicted = listener;
                            stop();
                            conflicted.onConflict(data.optString("msg"));
                            return;
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or is null, is logged, and polling goes on at
                        // the next interval.
                        e.printStackTrace();
                    }
                    handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A failed check simply retries after the interval, as long as this session is
                    // still current.
                    if (listener != null && current == session) {
                        handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
                    }
                }
            });
        }
    };

    public static ClientConflictMonitor getInstance() {
        return INSTANCE;
    }

    private static Api api() {
        // A new Api client is built for each request from the fixed base URL.
        return ApiClientFactory.create(BASE_URL).build(Api.class);
    }

    private static String uid() {
        // Read on every request, so a user who signs in again is checked under the new uid.
        return AccountManager.getInstance().getAccount().getUid();
    }

    public void start(Listener listener) {
        // Stopping first cancels any pending check and makes replies to earlier requests stale;
        // for example, session 3 becomes 4, and this start's callbacks capture 4.
        stop();
        this.listener = listener;
        final int current = session;
        api().activate(uid(), clientId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A reply is treated like a failure: either way, the first check is scheduled
                // after CHECK_INTERVAL_MS, and the reply body is not read.
                onFailure(call, null);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (ClientConflictMonitor.this.listener != null && current == session) {
                    handler.postDelayed(checkTask, CHECK_INTERVAL_MS);
                }
            }
        });
    }

    public void stop() {
        listener = null;
        session++;
        // This only removes a check that is waiting; a request already sent is stopped by the
        // session bump instead.
        handler.removeCallbacks(checkTask);
    }
}
