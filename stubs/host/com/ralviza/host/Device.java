/*
 * Stand-in (stubs/) for the device under Robolectric: a finger's tap, the system's package
 * broadcasts to the receivers that the manifest declares, and time passing on the main thread.
 */
package com.ralviza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class Device {

    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Robolectric drops the manifest's data scheme, so the receivers are looked up as the system does. */
    public static void packageBroadcast(String action, String packageName) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Only receivers the manifest declares get the intent, each as a fresh instance; Android
        // would also deliver it to receivers registered at run time with a matching filter.
        for (ResolveInfo info : application.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(application, intent);
        }
    }

    /** Lets about 20 ms pass, on the main looper's clock and for the other threads alike. */
    public static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
    }
}
