/*
 * Loads a page of departments: {"result":1,"data":{...}} with data read as the given type.
 */
package app.contacts.sync;

import android.content.Context;

import com.fanzhou.to.TMsgList2;
import com.google.gson.reflect.TypeToken;

import app.common.net.http.ResponseDecoder;
import e.o.g.GsonProvider;

public class DeptListParser<T> {
    public DeptListParser(Context context) {
    }

    /** The parsed answer, or null when it could not be fetched or read. */
    public TMsgList2<T> load(String url, Class<T> type) {
        try {
            return GsonProvider.getGson().fromJson(ResponseDecoder.request(url),
                    TypeToken.getParameterized(TMsgList2.class, type).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
