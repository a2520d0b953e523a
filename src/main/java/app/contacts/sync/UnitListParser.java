/*
 * Loads a list answer: {"result":1,"msg":[...]} with each item read as the given type.
 */
package app.contacts.sync;

import android.content.Context;

import com.fanzhou.to.TMsgList;
import com.google.gson.reflect.TypeToken;

import app.common.net.http.ResponseDecoder;
import e.o.g.GsonProvider;

public class UnitListParser<T> {
    public UnitListParser(Context context) {
    }

    /** The parsed answer, or null when it could not be fetched or read. */
    public TMsgList<T> load(String url, Class<T> type) {
        try {
            return GsonProvider.getGson().fromJson(ResponseDecoder.request(url),
                    TypeToken.getParameterized(TMsgList.class, type).getType());
        } catch (Exception e) {
            return null;
        }
    }
}
