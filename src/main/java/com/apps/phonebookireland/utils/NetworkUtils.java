package com.apps.phonebookireland.utils;

import android.content.Context;

public class NetworkUtils {

    /**
     * True when the active network is connected; the same check CallWebService makes.
     */
    public static boolean isConnectedToInternet(Context context) {
        return CallWebService.isNetConnectionAvailable();
    }
}
