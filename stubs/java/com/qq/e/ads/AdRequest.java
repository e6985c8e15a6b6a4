/*
 * Stand-in (stubs/) for the GDT ad SDK, which is an ad service and is not rebuilt.
 */
package com.qq.e.ads;

public class AdRequest {

    private int mRefresh;
    private boolean mShowCloseBtn;

    public void setRefresh(int refresh) {
        mRefresh = refresh;
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        mShowCloseBtn = showCloseBtn;
    }

    boolean isShowCloseBtn() {
        return mShowCloseBtn;
    }
}
