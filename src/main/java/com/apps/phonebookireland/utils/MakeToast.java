/*
 * Shows a long toast centred on screen, using the application context so no activity is needed.
 */
package com.apps.phonebookireland.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.apps.phonebookireland.PhoneBookApp;

public class MakeToast {

    public MakeToast(String text){

        Toast toast = Toast.makeText(PhoneBookApp.getContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The int form passes a string resource id to Toast.makeText, which looks the text up itself.
     */
    public MakeToast(int text){

        Toast toast = Toast.makeText(PhoneBookApp.getContext(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
