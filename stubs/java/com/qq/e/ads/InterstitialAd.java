/*
 * Stand-in (stubs/) for the GDT ad SDK's interstitial, which is an ad service and is not
 * rebuilt: show() opens a plain window with the word "AD". With an app id and a position id
 * an ad is "received"; without one loading fails. Back reports onBack, a tap the click.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

    private Activity mActivity;
    private String mAppId;
    private String mPosId;
    private InterstitialAdListener mListener;
    private Dialog mDialog;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Activity activity, String appId, String posId) {
        mActivity = activity;
        mAppId = appId;
        mPosId = posId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAppId.length() > 0 && mPosId.length() > 0) {
                    mListener.onAdReceive();
                } else {
                    mListener.onFail();
                }
            }
        }, AdView.CALLBACK_DELAY_MS);
    }

    public void show() {
        TextView text = new TextView(mActivity);
        text.setText("AD");
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.rgb(0x00, 0x79, 0x6B));
        text.setGravity(Gravity.CENTER);
        text.setMinimumHeight(300);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClicked();
            }
        });
        mDialog = new Dialog(mActivity);
        mDialog.setContentView(text);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onBack();
            }
        });
        mDialog.show();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onExposure();
            }
        });
    }

    public void closePopupWindow() {
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
