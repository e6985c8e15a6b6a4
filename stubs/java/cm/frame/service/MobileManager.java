/*
 * Stand-in (stubs/) for the cross-promotion SDK, an ad service that is not rebuilt:
 * logs that it started.
 */
package cm.frame.service;

import android.content.Context;
import android.util.Log;

public class MobileManager {

    public static void init(Context context) {
        Log.i("MobileManager", "init " + context);
    }
}
