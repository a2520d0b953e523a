/*
 * Stand-in for the NetworkBench (NBS) APM agent, which is not served: its tracing hooks record
 * nothing here and only let the calls that the app makes run.
 */
package com.networkbench.agent.impl.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class NBSBitmapFactoryInstrumentation {
    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
