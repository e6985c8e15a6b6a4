/*
 * Replacement (stubs/) for the smart-image-view library's SmartImageView, which no
 * reachable registry serves: an ImageView that loads its image through WebImage.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public void setImageUrl(final String url) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, unlike the library, which loads on a shared thread
        // pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = new WebImage(url).getBitmap(getContext());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }
}
