/*
 * Checks the listing search screen against listings written straight into the local database.
 * Typing fills the dropdown with matching listings, and a row's own controls expand its details,
 * dial its number and open its website. The typing and row-reading helpers come from
 * SearchActivityTest, and `text` comes from CategoryDetailActivityTest. The test ends by asking
 * AppHost whether any database cursor is still open.
 */
package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.activity.CategoryDetailActivityTest.text;
import static com.apps.phonebookireland.activity.SearchActivityTest.rowText;
import static com.apps.phonebookireland.activity.SearchActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.database.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailSearchActivityTest {

    @Test
    public void findsCachedListingsAndEachRowExpandsWithItsDetails() {
        DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
        // Only this listing has a rating, website and opening time, and the expanded-row asserts
        // below read each of them back.
        db.addCategorywiserecordData("101", "1", "Liffey Plumbing", "", "015550101", "12 Quay Street, Dublin 8", "4", "liffeyplumbing.example", "08:00", "");
        db.addCategorywiserecordData("201", "2", "Bright Spark Electrical", "", "015550201", "5 Camden Row", "", "", "", "");
        db.addCategorywiserecordData("501", "5", "Regal Rolls", "", "015550501", "", "", "", "", "");
        db.addCategorywiserecordData("502", "5", "Kneady Bakers Galway", "", "0915550502", "Eyre Square", "", "", "", "");
        DetailSearchActivity search = Robolectric.buildActivity(DetailSearchActivity.class).setup().get();
        AutoCompleteTextView name = search.findViewById(R.id.searchname);

        // "gal" matches inside "Regal" and against the capital G of "Galway", so matching is
        // case-insensitive and not tied to word starts. The two rows come back in seeding order.
        ListAdapter galway = type(name, "gal");
        assertEquals(2, galway.getCount());
        assertEquals("Regal Rolls", rowText(galway, 0, R.id.person_name));
        assertEquals("Kneady Bakers Galway", rowText(galway, 1, R.id.person_name));
        assertEquals("Eyre Square", rowText(galway, 1, R.id.address));

        type(name, "Liff");
        assertEquals(1, name.getAdapter().getCount());
        // The row is built once with a throwaway parent, and the same View is then clicked and
        // inspected, so its expansion state can be read from it.
        View row = name.getAdapter().getView(0, null, new android.widget.FrameLayout(search));
        assertEquals("Liffey Plumbing", text(row, R.id.person_name));
        // Clicking opendetailrl is what shows dropdownrl, and the address, rating and times below
        // are read only after that click.
        row.findViewById(R.id.opendetailrl).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.dropdownrl).getVisibility());
        assertEquals("12 Quay Street, Dublin 8", text(row, R.id.address));
        // The seeded "4" appears as exactly four stars, compared with a delta of zero.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.ratingBar)).getRating(), 0f);
        assertEquals("Opening time: 08:00", text(row, R.id.openingtime));
        assertEquals(View.GONE, row.findViewById(R.id.closingtime).getVisibility());

        // getNextStartedActivity hands back started intents one at a time in order, so the dial
        // intent has to be taken before the website click adds another.
        row.findViewById(R.id.callll).performClick();
        assertEquals("tel:015550101", shadowOf(search).getNextStartedActivity().getDataString());
        row.findViewById(R.id.wesitell).performClick();
        Intent browser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://liffeyplumbing.example", browser.getDataString());
        // Two searches ran, and a count of zero means each query's cursor was closed.
        assertEquals("each search closes its cursor", 0, AppHost.openCursors());
    }
}
