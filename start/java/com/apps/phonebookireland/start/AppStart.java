/*
 * Starts the directory server on a free port and hands its API address to the app through the
 * phonebook.api system property. It then plays out the splash's two seconds on the main looper and
 * builds CategoryScreen from the Intent the splash started. The category list is scrolled until
 * ten polls in a row show no new rows or the no-data message appears. Each row is then bound by
 * hand and printed. The server is stopped in finally even when a step throws.
 */
package com.apps.phonebookireland.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.apps.phonebookireland.R;
import com.apps.phonebookireland.activity.CategoryScreen;
import com.apps.phonebookireland.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import directoryservice.DirectoryServer;

/**
 * The app's start: runs the directory service replacement with its data, launches
 * SplashScreenActivity under Robolectric (the app's host) pointed at it, and prints what
 * CategoryScreen shows after the splash. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system choose a free port; apiUrl reports the port actually bound.
        DirectoryServer server = new DirectoryServer(0, Paths.get("stubs/data/directory.json")).start();
        // The property is set before any activity is built, so it is already in place when the
        // splash and CategoryScreen are created.
        System.setProperty("phonebook.api", server.apiUrl());
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            CategoryScreen screen = Robolectric.buildActivity(CategoryScreen.class, next).setup().get();
            RecyclerView list = screen.findViewById(R.id.categoryrecycler);
            TextView message = screen.findViewById(R.id.nodatatvr);
            // Scroll to the end, as a user would, until no more pages come or a message shows.
            int seen = -1;
            // quiet counts polls in a row with an unchanged row count. Because seen starts at -1,
            // the first poll never counts, even with zero rows. For example, counts 5, 10, 10 give
            // quiet 0, 0, 1. Ten quiet polls of about 200 ms each end the loop after roughly two
            // seconds without growth.
            for (int quiet = 0; quiet < 10 && message.getVisibility() != View.VISIBLE; ) {
                if (list.getAdapter() != null) {
                    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                }
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                // Idling the looper only runs work due on Robolectric's clock. The real sleep
                // leaves wall-clock time for work off the main looper, such as the HTTP round trip
                // to the server.
                Thread.sleep(100);
                int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
                quiet = count == seen ? quiet + 1 : 0;
                seen = count;
            }
            System.out.println("CategoryScreen shows:");
            if (message.getVisibility() == View.VISIBLE) {
                System.out.println("  " + message.getText());
            }
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // A fresh holder is created and bound for each position, so every row can be read
                // whether or not the RecyclerView has a view for it on screen.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                TextView name = holder.itemView.findViewById(R.id.person_name);
                TextView count = holder.itemView.findViewById(R.id.person_age);
                // Item types whose layout has no person_name view are skipped rather than printed.
                if (name != null) {
                    System.out.println("  " + name.getText() + " - " + count.getText());
                }
            }
        } finally {
            // stop(0) gives exchanges in progress no time to finish; being in finally, it also
            // runs when the launch fails.
            server.stop();
        }
    }
}
