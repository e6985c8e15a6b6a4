/*
 * Bridges a game Activity to the Api singleton. A static instance, set by createInstance, lets the
 * static platform calls reach the Activity. The instance methods forward lifecycle events to Api
 * and register this object as the listener for its callbacks. Static calls do nothing until
 * createInstance has run.
 */
package com.ralviza.api;

import android.app.Activity;
import android.widget.Toast;

public class GameControl extends AppApiNotify {

    private Activity mActivity;
    private IGameControlInterface mInterface;
    private static GameControl S_INSTANCE = null;

    public GameControl(Activity activity, IGameControlInterface gameInterface) {
        mActivity = activity;
        mInterface = gameInterface;
    }

    public static native void callGameSystemMenuClick(int menuID);

    /**
     * Replaces any earlier instance, so the static calls always act on the Activity passed most
     * recently.
     */
    public static GameControl createInstance(Activity activity, IGameControlInterface gameInterface) {
        S_INSTANCE = new GameControl(activity, gameInterface);
        return S_INSTANCE;
    }

    public static GameControl getInstance() {
        return S_INSTANCE;
    }

    public static void callPlatformMoreGame() {
        if (S_INSTANCE != null) {
            // The pop-up and the toast are UI work, so they are posted to the Activity's UI thread
            // instead of running on the caller's thread.
            S_INSTANCE.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ADManager adManager = Api.getInstance(S_INSTANCE.mActivity).getADManager();
                    // The toast is shown when Api has no ADManager or when showCustomPop reports
                    // false.
                    if (adManager == null || !adManager.showCustomPop()) {
                        Toast.makeText(S_INSTANCE.mActivity, "当前没有无广告版可下载哦", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public static void callPlatformQuitGame() {
        if (S_INSTANCE != null) {
            S_INSTANCE.quitGame();
        }
    }

    private void quitGame() {
        mActivity.finish();
    }


    public void onCreate() {
        // Passes this object so Api can deliver the callbacks overridden below.
        Api.getInstance(mActivity).onCreate(this);
    }

    public void onPause() {
        Api.getInstance(mActivity).onPause();

    }

    public void onResume() {
        Api.getInstance(mActivity).onResume();
    }

    public void onDestory() {
        Api.getInstance(mActivity).onDestory();
    }

    @Override
    public boolean onOfferWallPointUpdate(int points) {
        return true;
    }

    @Override
    public void onTimestampUpdated(int timestamp) {

    }

    @Override
    public void onADManagerEnable() {

    }
}
