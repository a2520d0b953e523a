/*
 * A loader of server data; its listener finishes the parsed Result on the loading thread.
 */
package com.fanzhou.loader.support;

import android.content.Context;

import com.fanzhou.loader.Result;

public class DataLoader {
    public interface OnCompleteListener {
        void onCompleteInBackground(Context context, int id, Result result);
    }
}
