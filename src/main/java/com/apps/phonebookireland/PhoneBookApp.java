package com.apps.phonebookireland;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the context that the utils classes reach statically and sets up the
 * image loader that every list and profile screen uses.
 */
public class PhoneBookApp extends Application {

    private static PhoneBookApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static PhoneBookApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    /**
     * The analytics service that screen views were reported to can't be had here, so each view
     * is written to the log instead.
     */
    public void trackScreenView(String screenName) {
        Log.i("ScreenView", screenName);
    }
}
