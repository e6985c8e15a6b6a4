/*
 * Stand-in (stubs/) for the GDT ad SDK's banner, which is an ad service and is not rebuilt:
 * a solid placeholder with the word "AD" (and "X" to close). With an app id and a position id
 * an ad is "received" and "exposed"; without one there is no ad. Callbacks come on the main
 * thread a moment after the call, as from the network.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends LinearLayout {

    static final int CALLBACK_DELAY_MS = 100;

    private String mAppId;
    private String mPosId;
    private AdListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AdView(Activity activity, AdSize adSize, String appId, String posId) {
        super(activity);
        mAppId = appId;
        mPosId = posId;
        setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
        TextView text = new TextView(activity);
        text.setText("AD");
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAdClicked();
            }
        });
        addView(text, new LinearLayout.LayoutParams(0, (int) (50 * getResources().getDisplayMetrics().density), 1));
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void fetchAd(AdRequest request) {
        if (request.isShowCloseBtn()) {
            TextView close = new TextView(getContext());
            close.setText("X");
            close.setTextColor(Color.BLACK);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onBannerClosed();
                }
            });
            addView(close);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAppId.length() > 0 && mPosId.length() > 0) {
                    mListener.onAdReceiv();
                    mListener.onAdExposure();
                } else {
                    mListener.onNoAd();
                }
            }
        }, CALLBACK_DELAY_MS);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
