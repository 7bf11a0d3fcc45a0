/*
 * Robolectric tests of one category's listing screen against the test directory server. Static
 * helpers open the screen with the cid and cname extras, bind single rows through the adapter,
 * fire the swipe refresh and tap a rating bar. The tests cover paging and caching, the three
 * no-data messages, a row's expand, call, website and time rules, and rating with and without a
 * login.
 */
package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.AppHost.runHeld;
import static com.apps.phonebookireland.AppHost.waitFor;
import static com.apps.phonebookireland.activity.CategoryScreenTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryDetailActivityTest {

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    static CategoryDetailActivity open(String cid, String cname) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailActivity.class).putExtra("cid", cid).putExtra("cname", cname);
        return Robolectric.buildActivity(CategoryDetailActivity.class, intent).setup().get();
    }

    /**
     * A non-null adapter is the sign that the first page has been shown.
     */
    static CategoryDetailActivity openLoaded(String cid, String cname) {
        CategoryDetailActivity detail = open(cid, cname);
        RecyclerView list = detail.findViewById(R.id.categoryrecycler);
        waitFor(() -> list.getAdapter() != null);
        return detail;
    }

    /**
     * Binds a fresh holder of view type 0 at the position, so the row can be inspected and clicked
     * without the list having laid it out.
     */
    static View row(CategoryDetailActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.categoryrecycler);
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * SwipeRefreshLayout gives no public way to fire its listener, so the private mListener field
     * is read; setting refreshing first puts the spinner in the state a real swipe would, which
     * the first test later expects to be cleared.
     */
    static void swipe(CategoryDetailActivity detail) throws Exception {
        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipetorefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps the row's bar on the given star, as a finger would. */
    static void rate(View row, int stars) {
        RatingBar bar = row.findViewById(R.id.ratingBar);
        // A fixed 500 by 100 layout gives the bar a width, so a touch position maps to a star.
        bar.layout(0, 0, 500, 100);
        // Aims at the middle of the wanted star: with no padding and 5 stars, stars = 3 gives x =
        // 500 × 2.5 / 5 = 250.
        float x = bar.getPaddingLeft() + (500 - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.5f) / bar.getNumStars();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
    }

    static float stars(CategoryDetailActivity detail, int position) {
        return ((RatingBar) row(detail, position).findViewById(R.id.ratingBar)).getRating();
    }

    @Test
    public void listsPagesStoresThemRefreshesAndOpensTheSearch() throws Exception {
        List<Runnable> held = new ArrayList<>();
        // Requests are held instead of run, so page 1 can be answered and shown before the insert
        // observer is registered.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        CategoryDetailActivity detail = open("1", "Plumbers");
        runHeld(held);
        List<String> inserted = new ArrayList<>();
        // Registered only after page 1 is shown, so it records the inserts of later pages alone.
        detail.categoryDetailAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        // Each answer can queue the next page's request, so held work is drained until none is
        // left.
        while (!held.isEmpty()) {
            runHeld(held);
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        RecyclerView list = detail.findViewById(R.id.categoryrecycler);
        assertEquals("Plumbers", text(detail.findViewById(android.R.id.content), R.id.catname));
        assertEquals("Liffey Plumbing / 015550101", rows(list).get(0));
        DBOpenHelper db = new DBOpenHelper(detail);
        // Scrolling to the last row is what asks for the next page; 7 rows is the 5 of page 1 plus
        // the 2 of page 2.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rows(list).size() == 7;
        });
        assertEquals(7, db.getCategoryrecordIdData("1").size());
        // "5+2" means two rows inserted at position 5, right after page 1's five.
        assertEquals("page 2's rows are inserted after page 1's", "[5+2]", inserted.toString());
        // Opening the same category twice would double its cache if page 1 appended instead of
        // replacing.
        openLoaded("2", "Electricians");
        openLoaded("2", "Electricians");
        assertEquals("page 1 replaces the category's cached rows", 2, db.getCategoryrecordIdData("2").size());

        // Another user's rating goes straight to the server, so only a refresh can bring it onto
        // row 3.
        AppHost.post("API=add_record_rating&record_id=104&var_email=other@example.com&var_rating=1");
        swipe(detail);
        waitFor(() -> stars(detail, 3) == 1f);
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rows(list).size() == 7;
        });
        assertEquals("the refresh pages on from page 1 with none doubled", 7, db.getCategoryrecordIdData("1").size());
        assertTrue(!((SwipeRefreshLayout) detail.findViewById(R.id.swipetorefresh)).isRefreshing());

        // The search icon hands the current category id to the search screen.
        detail.findViewById(R.id.searchiv).performClick();
        Intent search = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("1", search.getStringExtra("cid"));
    }

    @Test
    public void showsTheServersMessageTheFailureTextOrTheCacheOffline() throws Exception {
        // Category 6 has no listings, so the server's own message is shown in nodatatvr.
        CategoryDetailActivity vets = open("6", "Vets");
        waitFor(() -> vets.findViewById(R.id.nodatatvr).getVisibility() == View.VISIBLE);
        assertEquals("No listings found", text(vets.findViewById(android.R.id.content), R.id.nodatatvr));

        // With the server stopped the request fails, and the fixed failure text replaces the list.
        AppHost.withServerDown(() -> {
            CategoryDetailActivity failed = open("1", "Plumbers");
            waitFor(() -> failed.findViewById(R.id.nodatatvr).getVisibility() == View.VISIBLE);
            assertEquals("We Could not load your item due to some technical issue", text(failed.findViewById(android.R.id.content), R.id.nodatatvr));
        });

        // Seeds one cached listing for category 4 before going offline, so the offline path has
        // something to show.
        new DBOpenHelper(RuntimeEnvironment.getApplication()).addCategorywiserecordData("900", "4", "Cached Chemist", "", "0740000000", "Letterkenny", "", "", "", "");
        AppHost.offline();
        CategoryDetailActivity offline = open("4", "Pharmacies");
        assertEquals("[Cached Chemist / 0740000000]", rows(offline.findViewById(R.id.categoryrecycler)).toString());
        assertEquals("reading the cache closes its cursor", 0, AppHost.openCursors());
        // Offline, a refresh shows the internet message even though cached rows are on screen.
        swipe(offline);
        assertEquals("Please Check Internet Connection", text(offline.findViewById(android.R.id.content), R.id.nodatatvr));
        // Category 5 has nothing cached, so going offline shows the same message straight away.
        assertEquals("Please Check Internet Connection", text(open("5", "Taxis").findViewById(android.R.id.content), R.id.nodatatvr));
    }

    @Test
    public void rowExpandsCallsOpensTheWebsiteAndShowsTimesByTheFourRules() {
        // Row positions follow the server's data: row 0 has both times and a website, row 1 only
        // an opening time, row 2 only a closing time and no website, row 3 neither time.
        CategoryDetailActivity detail = openLoaded("1", "Plumbers");
        View both = row(detail, 0);
        both.findViewById(R.id.opendetailrl).performClick();
        assertEquals(View.VISIBLE, both.findViewById(R.id.dropdownrl).getVisibility());
        assertEquals(View.GONE, both.findViewById(R.id.withoutclickrl).getVisibility());
        both.findViewById(R.id.arroerl).performClick();
        assertEquals(View.GONE, both.findViewById(R.id.dropdownrl).getVisibility());
        assertEquals(View.VISIBLE, both.findViewById(R.id.withoutclickrl).getVisibility());

        both.findViewById(R.id.callll).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:015550101", dial.getDataString());
        both.findViewById(R.id.wesitell).performClick();
        assertEquals("http://liffeyplumbing.example", shadowOf(detail).getNextStartedActivity().getDataString());

        assertEquals("Opening time: 08:00", text(both, R.id.openingtime));
        assertEquals("Closing time: 18:00", text(both, R.id.closingtime));
        View openingOnly = row(detail, 1);
        assertEquals("https://shannonpipes.example", text(openingOnly, R.id.wesite));
        assertEquals(View.GONE, openingOnly.findViewById(R.id.closingtime).getVisibility());
        assertEquals("Opening time: 09:00", text(openingOnly, R.id.openingtime));
        View closingOnly = row(detail, 2);
        assertEquals(View.GONE, closingOnly.findViewById(R.id.wesitell).getVisibility());
        assertEquals(View.GONE, closingOnly.findViewById(R.id.openingtime).getVisibility());
        assertEquals("Closing time: 17:30", text(closingOnly, R.id.closingtime));
        // With neither time set the whole time line is hidden, not just its two fields.
        assertEquals(View.GONE, row(detail, 3).findViewById(R.id.timell).getVisibility());
    }

    @Test
    public void ratingPostsWhenLoggedInAsksToLogInOtherwiseAndNeedsInternet() {
        // A stored int_glcode counts as being logged in for rating.
        AppHost.prefs().edit().putString("int_glcode", "77").putString("var_email", "rater@example.com").apply();
        CategoryDetailActivity detail = openLoaded("1", "Plumbers");
        RecyclerView list = detail.findViewById(R.id.categoryrecycler);
        // One holder bound to rows 0, 2 and then 1 checks that stars from an earlier binding are
        // not left on a row without a rating.
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(reused, 0);
        list.getAdapter().bindViewHolder(reused, 2);
        list.getAdapter().bindViewHolder(reused, 1);
        assertEquals("a listing without a rating shows no stars", 0f, ((RatingBar) reused.itemView.findViewById(R.id.ratingBar)).getRating(), 0f);
        // Row 4 is Boyne Drain Services, rid 105, whose stored rating the lines below read back
        // from the server.
        rate(row(detail, 4), 3);
        waitFor(() -> AppHost.latestAlert() != null && AppHost.latestAlert().isShowing());
        assertEquals("Thank you, your rating has been saved", AppHost.alertMessage());
        // Binding rows must not post ratings, so listing 101 keeps its rating of 4.
        assertTrue("showing a row posts nothing", AppHost.post("API=get_category_wise_listing&fk_category=1&page=1").matches(".*\"rid\":\"101\"[^}]*\"rating\":\"4\".*"));
        assertTrue(AppHost.post("API=get_category_wise_listing&fk_category=1&page=1").contains("\"rid\":\"105\",\"name\":\"Boyne Drain Services\""));
        assertTrue(AppHost.post("API=get_category_wise_listing&fk_category=1&page=1").matches(".*Boyne Drain Services.*?\"rating\":\"3.0\".*"));

        // Removing int_glcode logs out, so the next tap asks for a login instead of posting.
        AppHost.prefs().edit().remove("int_glcode").apply();
        rate(row(detail, 0), 5);
        assertEquals("You have to login for giving rating", AppHost.alertMessage());
        AppHost.latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen is handed cid and cname, Constant.LoginScreen is set to CategoryDetail,
        // and this screen finishes.
        Intent login = AppHost.waitForStarted(detail, LoginActivity.class);
        assertEquals("1", login.getStringExtra("cid"));
        assertEquals("Plumbers", login.getStringExtra("cname"));
        assertEquals("CategoryDetail", Constant.LoginScreen);
        assertTrue(detail.isFinishing());

        // Still logged out here, so the internet toast shows that the connection is checked before
        // the login.
        AppHost.offline();
        rate(row(detail, 1), 2);
        assertEquals("Please Check Internet", ShadowToast.getTextOfLatestToast());
    }
}
