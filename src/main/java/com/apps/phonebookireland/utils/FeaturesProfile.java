package com.apps.phonebookireland.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes the picture at a path to a bitmap sized for the profile views and hands it to
 * setBitmap, which the caller overrides.
 */
public class FeaturesProfile {

    private static final int MAX_SIZE = 512;

    public FeaturesProfile(Activity activity, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= MAX_SIZE || options.outHeight / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            setBitmap(bitmap);
        }
    }

    public void setBitmap(Bitmap b) {
    }
}
