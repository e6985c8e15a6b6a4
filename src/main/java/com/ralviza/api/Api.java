/*
 * Ties the SDK to one game activity. onCreate opens the data store, listens for relayed package
 * add, replace and remove broadcasts, and asks the server for the base config along with the
 * client info. Only a successful config reply creates the ADManager and tells the game through
 * AppApiNotify.onADManagerEnable, so getADManager stays null until then, and for good if the
 * request fails. ADManager hands CPA packages back through registerCpaInstallToService, and the
 * receiver passes events on only for those packages. onPause and onResume go to StatService, and
 * onDestory undoes the registration and drops the shared instance.
 */
package com.ralviza.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tencent.stat.StatService;

import java.util.HashSet;
import java.util.Set;

public class Api implements IAppServiceInterface {

    /**
     * Built from the first activity passed to getInstance; later arguments are ignored until
     * onDestory clears it.
     */
    private static Api S_INSTANCE = null;

    private Activity mActivity;
    private ADManager mADManager;
    /**
     * Filled through registerCpaInstallToService; a package reported twice is kept once.
     */
    private Set<String> mCpaPackages = new HashSet<String>();

    private BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name comes from the "package" extra, not from the intent's data URI.
            String packageName = intent.getStringExtra("package");
            // Events that arrive before the config reply, or for packages never registered, are
            // dropped.
            if (mADManager == null || !mCpaPackages.contains(packageName)) {
                return;
            }
            if (ReceiverPackage.PACKAGE_ADDED.equals(intent.getAction())) {
                mADManager.cpaAppInstallSucc(packageName);
            } else if (ReceiverPackage.PACKAGE_REPLACED.equals(intent.getAction())) {
                mADManager.cpaAppReInstallSucc(packageName);
            } else if (ReceiverPackage.PACKAGE_REMOVED.equals(intent.getAction())) {
                mADManager.cpaAppUninstalled(packageName);
            }
        }
    };

    private Api(Activity activity) {
        mActivity = activity;
    }

    public static Api getInstance(Activity activity) {
        if (S_INSTANCE == null) {
            S_INSTANCE = new Api(activity);
        }
        return S_INSTANCE;
    }

    public void onCreate(final AppApiNotify notify) {
        GlobalData.initDataStore(mActivity);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ReceiverPackage.PACKAGE_ADDED);
        filter.addAction(ReceiverPackage.PACKAGE_REPLACED);
        filter.addAction(ReceiverPackage.PACKAGE_REMOVED);
        // Registered on the activity, so onDestory must unregister it; calling onDestory without
        // onCreate makes unregisterReceiver throw IllegalArgumentException.
        mActivity.registerReceiver(mPackageReceiver, filter);

        Message.PbMsConfigGetBase.Builder builder = Message.PbMsConfigGetBase.newBuilder();
        builder.setMClientInfo(NetRequest.getClientInfo(mActivity));
        NetRequest.create(mActivity, PbMap.ConfigGetBase, builder.build(), new INetRequestInterface() {
            @Override
            public void onSucc(int operation, int subOperation, com.google.protobuf.Message message, byte[] data) {
                if (message instanceof Message.PbMcConfigGetBase) {
                    // A reply of any other message type creates nothing and does not notify the
                    // game.
                    mADManager = new ADManager((Message.PbMcConfigGetBase) message, Api.this, notify, mActivity);
                    notify.onADManagerEnable();
                }
            }

            @Override
            public void onFail(int operation) {
                // onFail only logs, so no ADManager is ever created for this activity.
                Log.e("zplay", "config request failed: " + operation);
            }
        });
    }

    public void onPause() {
        StatService.onPause(mActivity);
    }

    public void onResume() {
        StatService.onResume(mActivity);
    }

    public void onDestory() {
        mActivity.unregisterReceiver(mPackageReceiver);
        // the instance belongs to the activity that is gone; a new game activity gets a new one
        S_INSTANCE = null;
    }

    public ADManager getADManager() {
        return mADManager;
    }

    @Override
    public void registerCpaInstallToService(Message.PbADConfigCustomData cpaAppData) {
        mCpaPackages.add(cpaAppData.getMCpaPackage());
    }
}
