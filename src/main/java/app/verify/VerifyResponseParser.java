/*
 * Reads the response body text once and hands it to a VerifyDispatcher, which starts verification
 * when the server reports an error. Any other text then goes to the subclass's parseBody. Every
 * constructor builds the dispatcher from an application context.
 */
package app.verify;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import framework.app.AppContext;
import app.core.base.network.parser.BaseResponseParser;

import java.io.IOException;

import okhttp3.ResponseBody;

public abstract class VerifyResponseParser<T> extends BaseResponseParser<T> {
    public VerifyDispatcher dispatcher;

    public VerifyResponseParser(AppCompatActivity activity, VerifyListener verifyListener) {
        this(activity, activity, verifyListener);
    }

    public VerifyResponseParser(Fragment fragment, VerifyListener verifyListener) {
        // The fragment must be attached, so that getContext() is non-null for the delegate
        // constructor.
        this(fragment.getContext(), fragment, verifyListener);
    }

    public VerifyResponseParser(LifecycleOwner owner, VerifyListener verifyListener) {
        this(AppContext.getInstance().getContext(), owner, verifyListener);
    }

    public VerifyResponseParser(Context context, LifecycleOwner owner, VerifyListener verifyListener) {
        super();
        dispatcher = new VerifyDispatcher(context.getApplicationContext(), owner, verifyListener);
    }

    public abstract T parseBody(String bodyText) throws IOException;

    @Override
    public T parseResponse(ResponseBody data) throws IOException {
        T result = null;
        // ResponseBody.string() consumes the stream, so the text is kept and reused for both
        // steps.
        String bodyText = data.string();
        try {
            // Dispatch failures are only printed, so parsing still runs; a dispatched error body
            // is no data: the caller gets null and the verification's listener repeats the request.
            if (dispatcher.dispatchResponse(bodyText)) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = parseBody(bodyText);
        return result;
    }
}
