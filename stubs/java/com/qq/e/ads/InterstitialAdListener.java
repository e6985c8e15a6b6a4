/*
 * Stand-in (stubs/) for the GDT ad SDK, which is an ad service and is not rebuilt.
 */
package com.qq.e.ads;

public interface InterstitialAdListener {
    void onAdReceive();

    void onBack();

    void onClicked();

    void onExposure();

    void onFail();
}
