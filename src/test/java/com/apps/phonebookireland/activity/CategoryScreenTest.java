/*
 * Robolectric tests of the category list and its navigation drawer against the test directory
 * server. The rows helper, which CategoryDetailActivityTest also uses, turns a list into "name /
 * second line" strings; menu and tapMenu read and click drawer entries through the adapter. The
 * tests cover paging to the end, caching and the background download, the cache or internet
 * message when the server or network is missing, an empty first page, and the drawer for guests
 * and members.
 */
package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.AppHost.offline;
import static com.apps.phonebookireland.AppHost.prefs;
import static com.apps.phonebookireland.AppHost.waitFor;
import static com.apps.phonebookireland.AppHost.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.BackgroundService;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.database.DBOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    /**
     * Binds every position with its own view type; positions whose view has no person_name are
     * skipped, so only data rows are returned.
     */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.person_name);
            if (name != null) {
                // person_age holds whatever second line the row has: the count here, the phone
                // number on the listing screen.
                rows.add(name.getText() + " / " + ((TextView) holder.itemView.findViewById(R.id.person_age)).getText());
            }
        }
        return rows;
    }

    @Test
    public void browsesPagesUntilTheServerHasNoMore() {
        CategoryScreen screen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.categoryrecycler);
        waitFor(() -> list.getAdapter() != null);
        // Page 1 holds 5 categories; the sixth only arrives with the next page.
        assertEquals(5, rows(list).size());
        assertEquals("Plumbers / 7 Numbers", rows(list).get(0));

        // Each scroll to the end asks for another page until the server answers with none and the
        // screen shows a toast; String.valueOf covers the null text before any toast.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return "No more categories".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
        });
        assertEquals(6, rows(list).size());
        assertEquals("Vets / 0 Numbers", rows(list).get(5));
    }

    @Test
    public void cachesCategoriesStartsTheDownloadAndShowsTheCacheOffline() {
        CategoryScreen screen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
        DBOpenHelper db = new DBOpenHelper(screen);
        // All 6 categories are cached once both pages are in, and the BackgroundService download
        // has been started.
        waitFor(() -> db.getCategoryAllData().size() == 6);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());

        // A new screen opened offline is filled from the cache alone, with the no-data message
        // hidden.
        offline();
        CategoryScreen offlineScreen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
        RecyclerView list = offlineScreen.findViewById(R.id.categoryrecycler);
        assertEquals(6, rows(list).size());
        assertEquals(View.GONE, offlineScreen.findViewById(R.id.nodatatvr).getVisibility());
        assertEquals("reading the cache closes its cursor", 0, AppHost.openCursors());
    }

    @Test
    public void failedRequestOrOfflineShowsTheCacheOrAsksForInternet() {
        // Seeds one category so the failed request has a cache to fall back on.
        new DBOpenHelper(RuntimeEnvironment.getApplication()).addCategoryData("9", "Cached", "", "3");
        AppHost.withServerDown(() -> {
            CategoryScreen screen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.categoryrecycler);
            waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
            assertEquals("[Cached / 3 Numbers]", rows(list).toString());
        });

        // Deleting the database leaves no cache, so offline the screen can only ask for internet.
        RuntimeEnvironment.getApplication().deleteDatabase("PhoneBook.db");
        offline();
        CategoryScreen empty = Robolectric.buildActivity(CategoryScreen.class).setup().get();
        assertEquals("Please Check Internet Connection", ((TextView) empty.findViewById(R.id.nodatatvr)).getText().toString());
    }

    @Test
    public void aFirstPageWithoutCategoriesHidesTheSpinnerAndShowsTheMessage() {
        // An empty category list on the first page must still hide the spinner.
        AppHost.withData("{\"categories\":[]}", () -> {
            CategoryScreen screen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
            waitFor(() -> "No more categories".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
            assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
        });
    }

    static List<String> menu(CategoryScreen screen) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lvExp)).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, screen.findViewById(R.id.lvExp)).findViewById(R.id.tvrNav)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the entry's llnavMain in a view made by the adapter, so the click runs whatever
     * listener getView attaches.
     */
    static void tapMenu(CategoryScreen screen, int position) {
        ListView lvExp = screen.findViewById(R.id.lvExp);
        lvExp.getAdapter().getView(position, null, lvExp).findViewById(R.id.llnavMain).performClick();
    }

    @Test
    public void drawerFollowsTheLoginAndOpensEachScreen() {
        // With no login stored the drawer offers Login instead of Profile and Logout, and the
        // header shows a placeholder name.
        offline();
        CategoryScreen guest = Robolectric.buildActivity(CategoryScreen.class).setup().get();
        assertEquals("[About Us, Login, Contact Us]", menu(guest).toString());
        assertEquals("Login User Name", ((TextView) guest.findViewById(R.id.nav_header_textView)).getText().toString());
        // Login is position 1 for a guest; opening it also finishes the list.
        tapMenu(guest, 1);
        waitForStarted(guest, LoginActivity.class);
        assertTrue(guest.isFinishing());

        prefs().edit().putString("int_glcode", "5").putString("var_username", "Nora Walsh").apply();
        CategoryScreen member = Robolectric.buildActivity(CategoryScreen.class).setup().get();
        assertEquals("[About Us, Contact Us, Profile, Logout]", menu(member).toString());
        assertEquals("Nora Walsh", ((TextView) member.findViewById(R.id.nav_header_textView)).getText().toString());
        // A fresh screen per entry keeps each started intent separate, since
        // getNextStartedActivity takes intents one at a time from each activity.
        Class<?>[] opens = {AboutUsActivity.class, ContactUsActivity.class, ProfileActivity.class};
        for (int i = 0; i < opens.length; i++) {
            CategoryScreen screen = Robolectric.buildActivity(CategoryScreen.class).setup().get();
            tapMenu(screen, i);
            assertEquals(opens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }

        // Logout first asks for confirmation, so the screen stays open until the positive button
        // clears int_glcode and var_username and opens the login.
        tapMenu(member, 3);
        assertFalse(member.isFinishing());
        AppHost.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(member, LoginActivity.class);
        assertEquals("N/A", prefs().getString("int_glcode", "N/A"));
        assertEquals("N/A", prefs().getString("var_username", "N/A"));
    }
}
