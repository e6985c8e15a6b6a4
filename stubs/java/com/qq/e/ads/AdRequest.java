/*
 * Stand-in (stubs/) for the GDT ad SDK, which is an ad service and is not rebuilt.
 */
package com.qq.e.ads;

public class AdRequest {

    private boolean mShowCloseBtn;

    public void setRefresh(int refresh) {
        // the stand-in shows one placeholder and never refreshes it
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        mShowCloseBtn = showCloseBtn;
    }

    boolean isShowCloseBtn() {
        return mShowCloseBtn;
    }
}
