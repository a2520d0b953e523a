/*
 * Builds the Retrofit services of the app. Every client adds ServerInterceptor, so requests go to
 * the app.server setting; methods that return LiveData<ApiResult<T>> post loading, then success
 * with the parsed body or error, once the LiveData becomes active.
 */
package app.network;

import android.arch.lifecycle.LiveData;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core.library.network.ApiResult;
import framework.network.interceptor.ServerInterceptor;
import app.core.base.network.parser.BaseResponseParser;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A builder: the static factories return a new instance, the setters return this for chaining, and
 * create (or its aliases createService and build) turns the collected settings into a service.
 */
public class ApiClientFactory {

    public enum ClientType {
        DEFAULT, CUSTOM
    }

    /**
     * Must be set before create, because Retrofit.Builder rejects a null base URL.
     */
    private String baseUrl;
    /**
     * Null unless withParser or setParser was called; when set, it handles every response body.
     */
    private BaseResponseParser<?> parser;
    private final java.util.List<okhttp3.Interceptor> interceptors = new java.util.ArrayList<>();

    public static ApiClientFactory create() {
        return new ApiClientFactory();
    }

    public static ApiClientFactory create(String baseUrl) {
        return new ApiClientFactory().baseUrl(baseUrl);
    }

    /** The flag asks for the default client, the only kind that this layer builds. */
    public static ApiClientFactory create(String baseUrl, boolean defaultClient) {
        return create(baseUrl);
    }

    /** Added to the client after ServerInterceptor, in the order given. */
    public ApiClientFactory addInterceptor(okhttp3.Interceptor interceptor) {
        interceptors.add(interceptor);
        return this;
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    /** Bodies are turned into results by this parser instead of Gson. */
    public ApiClientFactory withParser(BaseResponseParser<?> parser) {
        this.parser = parser;
        return this;
    }

    public ApiClientFactory setParser(BaseResponseParser<?> parser) {
        return withParser(parser);
    }

    public ApiClientFactory setBaseUrl(String baseUrl) {
        return baseUrl(baseUrl);
    }

    public <T> T build(Class<T> service) {
        return create(service);
    }

    /**
     * Returns a new unconfigured factory on each call, so no settings are shared between callers.
     */
    public static ApiClientFactory getInstance() {
        return new ApiClientFactory();
    }

    public static ApiClientFactory withBaseUrl(String baseUrl) {
        return new ApiClientFactory().baseUrl(baseUrl);
    }

    public static ApiClientFactory forBaseUrl(String baseUrl) {
        return withBaseUrl(baseUrl);
    }

    public ApiClientFactory baseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public <T> T create(Class<T> service) {
        // ServerInterceptor is added first, so it sees each request before the added interceptors;
        // a new OkHttpClient is built on every create call.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().addInterceptor(new ServerInterceptor());
        for (okhttp3.Interceptor interceptor : interceptors) {
            clientBuilder.addInterceptor(interceptor);
        }
        OkHttpClient client = clientBuilder.build();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addCallAdapterFactory(new LiveDataCallAdapterFactory());
        // Retrofit asks converter factories in the order they were added and uses the first
        // non-null converter, so a set parser takes every body type ahead of the String and Gson
        // converters.
        if (parser != null) {
            builder.addConverterFactory(new ParserConverterFactory(parser));
        }
        // Without a parser, a String body is read as raw text and every other type falls through
        // to Gson.
        return builder.addConverterFactory(new ParserConverterFactory(null))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /** Bodies through the given parser; with none, String bodies as their text. */
    static class ParserConverterFactory extends Converter.Factory {
        private final BaseResponseParser<?> parser;

        ParserConverterFactory(BaseResponseParser<?> parser) {
            this.parser = parser;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (parser != null) {
                // The parser receives the raw ResponseBody and the declared body type is not
                // checked, so the parser's output has to match it.
                return body -> parser.parse(body);
            }
            // Returning null for other types lets Retrofit move on to the next factory.
            return type == String.class ? ResponseBody::string : null;
        }
    }

    /** Adapts LiveData<ApiResult<T>> return types. */
    public static class LiveDataCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Null tells Retrofit this factory does not handle the type, so a plain Call<T> goes
            // to Retrofit's built-in adapter.
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // Unwraps two levels: for LiveData<ApiResult<TData<Group>>>, resultType is
            // ApiResult<TData<Group>> and bodyType is TData<Group>, the type the converters parse;
            // the LiveData argument therefore has to be a parameterized type such as ApiResult<X>.
            Type resultType = getParameterUpperBound(0, (ParameterizedType) returnType);
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) resultType);
            return new CallAdapter<Object, LiveData<ApiResult<Object>>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public LiveData<ApiResult<Object>> adapt(Call<Object> call) {
                    // Each call of a service method gets its own CallLiveData around its own Call.
                    return new CallLiveData<>(call);
                }
            };
        }
    }

    static class CallLiveData<T> extends LiveData<ApiResult<T>> {
        private final Call<T> call;
        /**
         * A Retrofit Call can be enqueued only once, so this flag keeps a later onActive, after
         * the observers stop and start again, from enqueuing it a second time; later observers
         * just get the last value.
         */
        private final AtomicBoolean started = new AtomicBoolean();

        CallLiveData(Call<T> call) {
            this.call = call;
        }

        @Override
        protected void onActive() {
            if (!started.compareAndSet(false, true)) {
                return;
            }
            // onActive runs on the main thread, so setValue delivers loading at once; the
            // callbacks below use postValue, which works from any thread.
            setValue(ApiResult.loading());
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    if (response.isSuccessful()) {
                        // For a 204 or 205 response Retrofit gives a null body, so success carries
                        // null.
                        postValue(ApiResult.success(response.body()));
                    } else {
                        // Other codes become an error whose message is the status, e.g. a 404
                        // gives "HTTP 404"; the error body is not read.
                        postValue(ApiResult.error(new IOException("HTTP " + response.code())));
                    }
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    // Network failures and exceptions thrown while converting the body arrive
                    // here.
                    postValue(ApiResult.error(t));
                }
            });
        }
    }
}
