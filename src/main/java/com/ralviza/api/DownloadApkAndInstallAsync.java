/*
 * Copies an APK from a URL into a local file on a background thread, then opens the system package
 * installer on it. onDownload runs on the main thread before the copy. onDownloadSucc and
 * onInstall run only after a complete copy, around the installer intent. A failed download calls
 * neither and deletes the partial file.
 */
package com.ralviza.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public abstract class DownloadApkAndInstallAsync extends AsyncTask<Void, Void, Boolean> {

    private Activity mActivity;
    private String mDownloadURL;
    private String mApkLoc;

    public DownloadApkAndInstallAsync(Activity activity, String downloadURL, String apkLoc) {
        mActivity = activity;
        mDownloadURL = downloadURL;
        mApkLoc = apkLoc;
    }

    public abstract void onDownload();

    public abstract void onDownloadSucc();

    public abstract void onInstall();

    @Override
    protected void onPreExecute() {
        onDownload();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            InputStream input = new URL(mDownloadURL).openStream();
            OutputStream output = new FileOutputStream(mApkLoc);
            try {
                // The copy goes in 8 KB chunks, and read returns -1 at the end of the stream.
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                input.close();
                output.close();
            }
            return true;
        } catch (IOException e) {
            Log.e("zplay", "apk download failed: " + e);
            // Removes the partial file, so a truncated APK is never left behind at mApkLoc.
            new File(mApkLoc).delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean succ) {
        // After a failure nothing more happens, and onDownloadSucc and onInstall are skipped.
        if (!succ) {
            return;
        }
        onDownloadSucc();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(mApkLoc)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
        // Called once the installer activity has been started, not once the app is installed.
        onInstall();
    }
}
