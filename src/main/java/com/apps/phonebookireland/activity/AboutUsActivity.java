/*
 * Shows a fixed about text with a back arrow that closes the screen. Each time the screen resumes,
 * it reports a screen view named AboutUsScreen to the application's tracker.
 */
package com.apps.phonebookireland.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.utils.TextViewRegular;

public class AboutUsActivity extends AppCompatActivity {
    TextViewRegular abouttvr;
    ImageView ivback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_layout);
        abouttvr = findViewById(R.id.abouttvr);
        ivback = findViewById(R.id.ivback);

        // The text is a literal built in code, so changing it needs no layout or resource edit.
        String str = "High technology version of phone book and search engine mobile application (online & offline).\n" +
                "Allows the user to easy access to the desired number in the offline directory and then to call that number, or service." +
                "For registered users there is an opportunity to leave feedback on any service they used Our start-up was created to help people and to hopefully allow those people " +
                "to help us when we become a household name Thank you for using phonebook application.\n"
                +"Jordan Ellis";
          abouttvr.setText(str);

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to whichever screen opened this one.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is reported in onResume, not onCreate, so coming back to the screen counts as
        // another view.
        PhoneBookApp.getInstance().trackScreenView("AboutUsScreen");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling.
        finish();
    }
}
