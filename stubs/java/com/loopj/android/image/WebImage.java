/*
 * Replacement (stubs/) for the smart-image-view library's WebImage, which no reachable
 * registry serves: downloads and decodes an image, cached in memory and in the cache dir.
 */
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WebImage {

    /**
     * Bitmaps are held strongly and never evicted, unlike the library's memory cache, which keeps
     * soft references.
     */
    private static final Map<String, Bitmap> S_MEMORY_CACHE = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private String mUrl;

    public WebImage(String url) {
        mUrl = url;
    }

    public Bitmap getBitmap(Context context) {
        Bitmap bitmap = S_MEMORY_CACHE.get(mUrl);
        if (bitmap != null) {
            return bitmap;
        }
        File file = new File(context.getCacheDir(), "web_image_" + Integer.toHexString(mUrl.hashCode()));
        try {
            if (!file.exists()) {
                // No connect or read timeout is set here, unlike the library, which sets both
                // before downloading.
                InputStream input = new URL(mUrl).openStream();
                OutputStream output = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                } finally {
                    input.close();
                    output.close();
                }
            }
            bitmap = BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            file.delete();
        } else {
            S_MEMORY_CACHE.put(mUrl, bitmap);
        }
        return bitmap;
    }
}
