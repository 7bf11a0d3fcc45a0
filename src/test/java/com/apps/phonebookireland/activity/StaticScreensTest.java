/*
 * Exercises the app's simpler screens under Robolectric. Clicking the back image on the about and
 * contact screens must finish them. Each listed activity, once set up, must log its screen name
 * under the ScreenView tag. The log check reads ShadowLog after the loop has built every screen,
 * so it sees everything the screens logged while being created and resumed.
 */
package com.apps.phonebookireland.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    @Test
    public void aboutUsShowsItsTextAndBackCloses() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Only the opening words are checked, so the rest of the about text can change without
        // failing the test.
        assertTrue(((TextView) about.findViewById(R.id.abouttvr)).getText().toString().startsWith("High technology version of phone book"));
        about.findViewById(R.id.ivback).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void contactUsOpensAndBackCloses() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        contact.findViewById(R.id.ivback).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void everyScreenReportsItsViewWhenItResumes() {
        // Both AppHost calls run before any screen is built, so whatever they set applies to every
        // screen in the loop.
        AppHost.offline();
        AppHost.signPackage();
        Class<?>[] screens = {SplashScreenActivity.class, CategoryScreen.class, CategoryDetailActivity.class, SearchActivity.class,
                DetailSearchActivity.class, LoginActivity.class, RegisterActivity.class, ProfileActivity.class,
                AboutUsActivity.class, ContactUsActivity.class};
        for (Class<?> screen : screens) {
            // setup carries each activity through create, start and resume, so each one reaches
            // the point at which this test expects its name to be logged.
            Robolectric.buildActivity(screen.asSubclass(Activity.class), new Intent()).setup();
        }
        List<String> views = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScreenView")) {
            views.add(item.msg);
        }
        // The logged names are not all class names (CategoryDetail, AboutUsScreen,
        // ContactUsScreen), so the expected list is spelled out by hand. containsAll accepts extra
        // or repeated entries, and the full list becomes the failure message.
        assertTrue(views.toString(), views.containsAll(List.of("SplashScreenActivity", "CategoryScreen", "CategoryDetail", "SearchActivity",
                "DetailSearchActivity", "LoginActivity", "RegisterActivity", "ProfileActivity", "AboutUsScreen", "ContactUsScreen")));
    }
}
