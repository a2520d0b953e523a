/*
 * Holds the course player's state for one video and turns each server call into a LiveData that
 * receives one Result. parseVideo must run first, because the loaders, reporters and record keys
 * read the object id and class id of the parsed video. Requests go through api(), which uses a
 * verifying parser when an activity is given and a plain one otherwise; both build the Result with
 * toResult. enqueue then adds the retry url and runs per-call follow-ups, such as storing the quiz
 * or the report interval. Watched progress is kept in shared preferences, keyed by user and object
 * id.
 */
package com.elnoren.mobile.player.course.viewmodel;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.player.course.db.CoursePlayRecord;
import com.elnoren.mobile.player.course.model.CourseVideo;
import com.elnoren.mobile.player.course.model.TestItem;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core.base.network.parser.BaseResponseParser;
import app.network.ApiClientFactory;
import app.verify.VerifyListener;
import app.verify.VerifyResponseParser;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The course player's data: the parsed video, its quiz, the player config and report interval
 * from the server, progress reports and answers sent to the server, and how far the video was
 * watched on this device. Every server answer is a Result: status 1 is success; a failed request
 * gives status 0 with the request's url as data, so that it can be retried.
 */
public class CourseViewModel extends ViewModel {
    /**
     * Base of every relative path in Api; the get call takes whole urls instead.
     */
    private static final String BASE_URL = "http://study-api.example/";
    /**
     * Name of the shared preferences file that holds one "progress,maxProgress" string per user
     * and video.
     */
    private static final String RECORDS = "course_play_record";
    /**
     * Used as the report interval in milliseconds until loadPlayInfo succeeds.
     */
    private static final long DEFAULT_REPORT_INTERVAL = 60000;

    /**
     * Retrofit endpoints; each call's body becomes a Result through the parser that api()
     * installs.
     */
    interface Api {
        @GET("richvideo/config")
        Call<Result> loadPlayerConfig(@Query("objectId") String objectId);

        @GET("richvideo/quiz")
        Call<Result> loadTestData(@Query("objectId") String objectId);

        @GET("richvideo/playinfo")
        Call<Result> loadPlayInfo(@Query("objectId") String objectId, @Query("clazzId") String clazzId,
                                  @Query("uid") String uid);

        @GET("richvideo/report")
        Call<Result> reportProgress(@Query("objectId") String objectId, @Query("clazzId") String clazzId,
                                    @Query("uid") String uid, @Query("playingTime") int playingTime,
                                    @Query("type") int type, @Query("seek") int seekProgress,
                                    @Query("comeFrom") String comeFrom);

        /**
         * Requests whatever url it is given; retryWithUrl uses it with the url that a failed
         * Result carries.
         */
        @GET
        Call<Result> get(@Url String url);

        /**
         * Sends its values as form fields in the body rather than as query parameters; the answers
         * arrive already joined by commas.
         */
        @FormUrlEncoded
        @POST("richvideo/answer")
        Call<Result> submitAnswer(@Field("objectId") String objectId, @Field("resourceId") String resourceId,
                                  @Field("answer") String answer, @Field("clazzId") String clazzId,
                                  @Field("uid") String uid);
    }

    private final Gson gson = new Gson();
    private CourseVideo courseVideo;
    private final List<TestItem> testItems = new ArrayList<>();
    /**
     * Questions already handed out by getTestItem. Set.add returns false on a repeat, and that
     * stops a question from popping up twice. TestItem defines no equals, so membership goes by
     * instance.
     */
    private final Set<TestItem> shownItems = new HashSet<>();
    /**
     * Milliseconds between playing reports; loadPlayInfo overwrites it from reportTimeInterval.
     */
    private long reportInterval = DEFAULT_REPORT_INTERVAL;
    /**
     * Last position in milliseconds given to reportProgress or saveProgress; getVideoTime formats
     * it.
     */
    private int lastPosition;

    public LiveData<CourseVideo> parseVideo(String json, String title) {
        MutableLiveData<CourseVideo> data = new MutableLiveData<>();
        // Replaces any earlier video. For a null or empty json Gson returns null, and the LiveData
        // then holds null.
        courseVideo = gson.fromJson(json, CourseVideo.class);
        // A non-empty title from the page wins over the one in the JSON.
        if (courseVideo != null && title != null && !title.isEmpty()) {
            courseVideo.setTitle(title);
        }
        data.setValue(courseVideo);
        return data;
    }

    public CourseVideo getCourseVideo() {
        return courseVideo;
    }

    public boolean isSpeedEnabled() {
        return courseVideo != null && courseVideo.isSpeed();
    }

    /** The last known position in the video, as "HH:mm:ss". */
    public String getVideoTime() {
        if (courseVideo == null) {
            return "";
        }
        // Worked example: 3725000 ms is 3725 s, and 3725/3600 = 1 h, 3725/60%60 = 2 min, 3725%60 =
        // 5 s, printed as "01:02:05".
        int seconds = lastPosition / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** The first question of the quiz due at this position (ms) that has not been shown yet. */
    public TestItem getTestItem(int position) {
        for (TestItem item : testItems) {
            // startTime is in seconds and is widened to long before the multiply, so it cannot
            // overflow int; startTime 90 is due from position 90000. Items are scanned in list
            // order, so after a seek past several due questions, the earliest listed unshown one
            // comes first and the rest come on later calls.
            if (item.getStartTime() * 1000L <= position && shownItems.add(item)) {
                return item;
            }
        }
        return null;
    }

    public LiveData<Result> loadTestData() {
        MutableLiveData<Result> data = new MutableLiveData<>();
        // Needs parseVideo to have run for the object id; with no activity passed, the plain
        // parser is used.
        enqueue(api(null, null).loadTestData(courseVideo.getObjectid()), data, result -> {
            if (result.getStatus() == 1) {
                // On success the quiz is replaced as a whole, and every question can be shown
                // again.
                testItems.clear();
                shownItems.clear();
                // toResult stored the array as JSON text, so it is parsed again here.
                testItems.addAll(gson.<List<TestItem>>fromJson((String) result.getData(),
                        new TypeToken<List<TestItem>>() { }.getType()));
            }
        });
        return data;
    }

    public LiveData<Result> loadPlayerConfig(Context context, Activity activity, VerifyListener listener) {
        MutableLiveData<Result> data = new MutableLiveData<>();
        enqueue(api(activity, listener).loadPlayerConfig(courseVideo.getObjectid()), data, null);
        return data;
    }

    /** Loads the play info, which sets the report interval (reportTimeInterval, seconds). */
    public LiveData<Result> loadPlayInfo(Context context, Activity activity, VerifyListener listener) {
        MutableLiveData<Result> data = new MutableLiveData<>();
        enqueue(api(activity, listener).loadPlayInfo(courseVideo.getObjectid(), courseVideo.getClazzId(), uid()),
                data, result -> {
                    if (result.getStatus() == 1) {
                        JsonObject info = new JsonParser().parse((String) result.getData()).getAsJsonObject();
                        // Seconds from the server become milliseconds, so 30 gives 30000.
                        reportInterval = info.get("reportTimeInterval").getAsLong() * 1000;
                    }
                });
        return data;
    }

    /** A downloaded video is played as it is stored ("isEncrypt" false): downloads here are plain files. */
    public LiveData<Map<String, Object>> decryptLocalVideo(String path) {
        Map<String, Object> values = new HashMap<>();
        values.put("videoPath", path);
        values.put("isEncrypt", false);
        MutableLiveData<Map<String, Object>> data = new MutableLiveData<>();
        data.setValue(values);
        return data;
    }

    public LiveData<Result> submitAnswer(Context context, TestItem item, List<String> answers, String clazzId,
                                         Activity activity, VerifyListener listener) {
        MutableLiveData<Result> data = new MutableLiveData<>();
        // Answers are joined with commas, so [A, C] becomes "A,C"; the class id comes from the
        // caller, not from the parsed video.
        enqueue(api(activity, listener).submitAnswer(courseVideo.getObjectid(), item.getResourceId(),
                TextUtils.join(",", answers), clazzId, uid()), data, null);
        return data;
    }

    /** Playing ticks are reported for students only. */
    public boolean shouldReport(CourseVideo video, String comeFrom) {
        // Needs both a parsed video and a "student" viewer; a teacher or a null comeFrom gives
        // false.
        return video != null && "student".equals(comeFrom);
    }

    public long getReportInterval() {
        return reportInterval;
    }

    public LiveData<Result> reportProgress(Context context, int progress, int type, int seekProgress, String comeFrom,
                                           Activity activity, VerifyListener listener) {
        // Recorded before the request goes out, so getVideoTime shows the last reported position
        // even when the report fails.
        lastPosition = progress;
        MutableLiveData<Result> data = new MutableLiveData<>();
        enqueue(api(activity, listener).reportProgress(courseVideo.getObjectid(), courseVideo.getClazzId(), uid(),
                progress, type, seekProgress, comeFrom), data, null);
        return data;
    }

    public LiveData<Result> retryWithUrl(Context context, String url, Activity activity, VerifyListener listener) {
        MutableLiveData<Result> data = new MutableLiveData<>();
        enqueue(api(activity, listener).get(url), data, null);
        return data;
    }

    public CoursePlayRecord getPlayRecord(Context context) {
        // The key joins the current account's uid with the video's object id, so each record
        // belongs to one user and one video.
        String saved = records(context).getString(recordKey(), null);
        if (saved == null) {
            return null;
        }
        String[] values = saved.split(",");
        // Expects the "progress,maxProgress" form that saveProgress writes.
        return new CoursePlayRecord(Integer.parseInt(values[0]), Integer.parseInt(values[1]));
    }

    public int getLastPlayedProgressMax(Context context, CoursePlayRecord record) {
        return record == null ? 0 : record.getMaxProgress();
    }

    /** Where to start: the saved position, or the beginning when the video was watched to its end. */
    public long getSeekOnStart(Context context, CoursePlayRecord record, long duration) {
        // A saved position at or past the duration restarts at 0. Progress 120000 with duration
        // 120000 gives 0; with duration 300000 it gives 120000.
        if (record == null || record.getProgress() >= duration) {
            return 0;
        }
        return record.getProgress();
    }

    /** Keeps the position of the parsed video; with none (the page closes at once), nothing is kept. */
    public void saveProgress(Context context, int progress, int maxProgress) {
        if (courseVideo == null) {
            return;
        }
        lastPosition = progress;
        // apply() writes in the background, and the value overwrites the earlier record for the
        // same user and video.
        records(context).edit().putString(recordKey(), progress + "," + maxProgress).apply();
    }

    /** Nothing to clean up: no decrypted copy is made of a downloaded video. */
    public void onPlayerDestroyed(boolean encrypted) {
    }

    private static SharedPreferences records(Context context) {
        return context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
    }

    private String recordKey() {
        return uid() + "_" + courseVideo.getObjectid();
    }

    private static String uid() {
        return AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * With an activity, VerifyResponseParser receives it both as context and cast to
     * LifecycleOwner, together with the listener, so the activity must be a LifecycleOwner.
     * Without one, the body text is parsed directly.
     */
    private Api api(Activity activity, VerifyListener listener) {
        BaseResponseParser<Result> parser;
        if (activity != null) {
            parser = new VerifyResponseParser<Result>(activity, (LifecycleOwner) activity, listener) {
                @Override
                public Result parseBody(String bodyText) {
                    return toResult(bodyText);
                }
            };
        } else {
            parser = new BaseResponseParser<Result>() {
                @Override
                public Result parseResponse(ResponseBody body) throws IOException {
                    return toResult(body.string());
                }
            };
        }
        return ApiClientFactory.create(BASE_URL).withParser(parser).build(Api.class);
    }

    /** {"status": n, "data": ...}: the data is kept as text (a JSON value as its JSON). */
    static Result toResult(String bodyText) {
        Result result = new Result();
        result.setRawData(bodyText);
        // The body must be a JSON object; anything else makes getAsJsonObject throw.
        JsonObject body = new JsonParser().parse(bodyText).getAsJsonObject();
        // A missing status counts as 0, which callers treat as failure.
        result.setStatus(body.has("status") ? body.get("status").getAsInt() : 0);
        JsonElement data = body.get("data");
        if (data != null && !data.isJsonNull()) {
            // A string data value is kept without its quotes, and an object or array as its JSON,
            // so {"data":[1,2]} stores "[1,2]".
            result.setData(data.isJsonPrimitive() ? data.getAsString() : data.toString());
        }
        return result;
    }

    /**
     * Follow-up run on a Result before it is posted to the LiveData.
     */
    interface OnResult {
        void accept(Result result);
    }

    private static void enqueue(final Call<Result> call, final MutableLiveData<Result> data, final OnResult onResult) {
        call.enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> c, Response<Result> response) {
                // A missing body is handled as a failure, so the LiveData still gets a Result
                // carrying the url.
                Result result = response.body();
                if (result == null) {
                    onFailure(c, null);
                    return;
                }
                // Only failures with no data of their own get the url, so a failure payload sent
                // by the server is kept.
                if (result.getStatus() == 0 && result.getData() == null) {
                    result.setData(call.request().url().toString());
                }
                if (onResult != null) {
                    // Runs before setValue, so observers already see what the follow-up stores,
                    // such as the quiz list or the report interval.
                    onResult.accept(result);
                }
                data.setValue(result);
            }

            @Override
            public void onFailure(Call<Result> c, Throwable t) {
                // A fresh Result that holds only the request's url, which can be handed to
                // retryWithUrl.
                Result result = new Result();
                result.setData(call.request().url().toString());
                data.setValue(result);
            }
        });
    }
}
