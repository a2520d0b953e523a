/*
 * Stand-in for the NetworkBench (NBS) APM agent, which is not served: its tracing hooks record
 * nothing here and only let the calls that the app makes run.
 */
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;

public class NBSJSONArrayInstrumentation {
    public static String toString(JSONArray array) {
        return array.toString();
    }
}
