/*
 * Gives app-wide access to one private preferences file named "PhoneBook" and lists the keys under
 * which user details are stored in it.
 */
package com.apps.phonebookireland.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.phonebookireland.PhoneBookApp;

public class SharedPrefs {

    /**
     * These are the keys under which the signed-in user's profile values are saved. They mostly
     * share names with the web service fields.
     */
    public interface userSharedPrefData {

        String var_username = "var_username";
        String var_email = "var_email";
        String var_image = "var_image";
        String var_phone = "var_phone";
        String var_registertype = "var_registertype";
        String chr_logintype = "chr_logintype";
        String register_type = "register_type";
        String int_glcode = "int_glcode";
        String Password = "Password";
    }

    private Context mContext;

    private static String sharedPrefenceName = "PhoneBook";
    SharedPreferences sharedPreferences;

    /**
     * Each call looks the file up again through the application context. MODE_PRIVATE keeps it
     * readable only by this app.
     */
    public static SharedPreferences getSharedPref(){
        return PhoneBookApp.getContext().getSharedPreferences(sharedPrefenceName, Context.MODE_PRIVATE);
    }
}
