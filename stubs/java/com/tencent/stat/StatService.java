/*
 * Stand-in (stubs/) for the Tencent stats SDK, a hosted analytics service that is not
 * rebuilt: logs each event and session call.
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.i("StatService", event + " " + properties);
    }

    public static void onResume(Context context) {
        Log.i("StatService", "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i("StatService", "onPause " + context.getClass().getName());
    }
}
