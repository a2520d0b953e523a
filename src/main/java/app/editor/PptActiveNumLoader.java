/*
 * Requests the PPT active number for activeIds through EditorApi and forwards each result to the
 * caller's observer.
 */
package app.editor;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.fanzhou.to.TData;

import app.network.ApiClientFactory;
import app.core.library.network.ApiResult;

public class PptActiveNumLoader {
    public static void observePptActiveNum(Context context, String activeIds,
                                           final Observer<ApiResult<TData<String>>> observer) {
        LiveData<ApiResult<TData<String>>> pptActiveNum = ApiClientFactory.create(EditorApi.BASE_URL).create(EditorApi.class)
                .getPptActiveNum(activeIds);
        // context must be a LifecycleOwner, such as an activity, or the cast throws. Updates stop
        // when that owner is destroyed, and with a null observer the results are dropped.
        pptActiveNum.observe((LifecycleOwner) context, new Observer<ApiResult<TData<String>>>() {
            @Override
            public void onChanged(@Nullable ApiResult<TData<String>> apiResult) {
                if (observer != null) {
                    observer.onChanged(apiResult);
                }
            }
        });
    }
}
