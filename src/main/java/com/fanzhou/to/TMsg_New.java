/*
 * A paged server answer: the payload, when it was made (lastGetTime) and where the next page
 * starts (pagesOffset).
 */
package com.fanzhou.to;

import android.content.Context;

public class TMsg_New<T> extends TMsg<T> {
    private long lastGetTime;
    private PagesOffset pagesOffset;

    public long getLastGetTime() {
        return lastGetTime;
    }

    public PagesOffset getPagesOffset() {
        return pagesOffset;
    }

    /** A failed answer carrying the message. */
    public static <T> TMsg_New<T> generateErrorResult(Context context, T msg, String errorMsg) {
        TMsg_New<T> result = new TMsg_New<>();
        result.setResult(0);
        result.setMsg(msg);
        result.errorMsg = errorMsg;
        return result;
    }

    public static class PagesOffset {
        private long lastValue;
        private String lastAuxValue;
        private int lastPage;

        public long getLastValue() {
            return lastValue;
        }

        public String getLastAuxValue() {
            return lastAuxValue;
        }

        public int getLastPage() {
            return lastPage;
        }
    }
}
