/*
 * Shows a full-screen splash layout and, after two seconds, opens CategoryScreen and finishes
 * itself. The delayed step reads the "int_glcode" preference, falling back to
 * Constant.notAvailable when it is missing, but both outcomes start the same screen. Every resume
 * reports the screen name for tracking.
 */
package com.apps.phonebookireland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.SharedPrefs;

//This class show splash screen of application for 2 second and dismiss out screen...
public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // The full-screen flag hides the status bar while the splash is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Handler for delaying setting
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //both branches open the category screen
                if (SharedPrefs.getSharedPref().getString("int_glcode", Constant.notAvailable).equalsIgnoreCase(Constant.notAvailable)) {
                    startActivity(new Intent(SplashScreenActivity.this, CategoryScreen.class));
                    // Finishing removes the splash, so Back from the category screen does not
                    // return to it.
                    finish();
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, CategoryScreen.class));
                    finish();
                }
            }
            //Pause for 2 second
        }, 2000L);
    }
    //track screen view
    @Override
    protected void onResume() {
        super.onResume();
        PhoneBookApp.getInstance().trackScreenView("SplashScreenActivity");
    }

}
