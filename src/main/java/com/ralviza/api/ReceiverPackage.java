/*
 * Turns the system's package added, removed and replaced broadcasts into this app's own APPCONFIG_
 * actions, and puts the affected package name in the "package" extra.
 */
package com.ralviza.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverPackage extends BroadcastReceiver {

    public static final String PACKAGE_ADDED = "APPCONFIG_PACKAGE_ADDED";
    public static final String PACKAGE_REMOVED = "APPCONFIG_PACKAGE_REMOVED";
    public static final String PACKAGE_REPLACED = "APPCONFIG_PACKAGE_REPLACED";

    @Override
    public void onReceive(Context context, Intent intent) {
        // For any other incoming action the new intent has no action set, but it is still sent.
        Intent send_intent = new Intent();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            send_intent.setAction(PACKAGE_ADDED);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            send_intent.setAction(PACKAGE_REMOVED);
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            send_intent.setAction(PACKAGE_REPLACED);
        }
        // getSchemeSpecificPart drops the "package:" scheme, so "package:a.b" yields "a.b".
        send_intent.putExtra("package", intent.getData().getSchemeSpecificPart());
        // setPackage limits delivery to receivers inside this app.
        send_intent.setPackage(context.getPackageName());
        context.sendBroadcast(send_intent);
    }

}
