/*
 * Inflates contact_us_layout, wires the back arrow, and on each resume reports the view as
 * ContactUsScreen through PhoneBookApp's trackScreenView, which only logs it.
 */
package com.apps.phonebookireland.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;

/**
 * A static Contact screen; its only control is the back arrow, which closes it.
 */
public class ContactUsActivity extends AppCompatActivity {
    ImageView ivback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us_layout);
        ivback = findViewById(R.id.ivback);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs on the first show and again on every return from another screen, so one visit can be
     * logged more than once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PhoneBookApp.getInstance().trackScreenView("ContactUsScreen");
    }
}
