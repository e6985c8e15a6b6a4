/*
 * Replacement (stubs/) for the RootTools library, which no reachable registry serves:
 * only the member that the SDK calls.
 */
package com.stericson.RootTools;

import android.os.Environment;
import android.os.StatFs;

public class RootTools {

    public static boolean hasEnoughSpaceOnSdCard(long updateSize) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes() >= updateSize;
    }
}
