/*
 * Tests the category search screen over categories written into the local database. Suggestions
 * appear from three letters on, and clicking a row opens that category's detail screen and
 * finishes the search. It also holds type and rowText, which DetailSearchActivityTest reuses.
 */
package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.activity.CategoryDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.database.DBOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Types the text and waits until the dropdown's filter has run on it. */
    static ListAdapter type(AutoCompleteTextView name, String text) {
        name.setText(text);
        // Filtering finishes later, so a one-element array gives the effectively final lambda
        // somewhere to record the count.
        Integer[] count = new Integer[1];
        ((Filterable) name.getAdapter()).getFilter().filter(text, filtered -> count[0] = filtered);
        // Returns only after this filter call has reported back, so the adapter already holds its
        // results.
        AppHost.waitFor(() -> count[0] != null);
        return name.getAdapter();
    }

    static String rowText(ListAdapter adapter, int position, int id) {
        // Builds a fresh row with a throwaway parent and reads the text of the given view in it.
        return text(adapter.getView(position, null, new android.widget.FrameLayout(RuntimeEnvironment.getApplication())), id);
    }

    @Test
    public void findsCachedCategoriesFromThreeLettersAndEachRowOpensItsOwn() {
        DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
        // "Scarf" contains "car", so this category is matched by "car" along with Car Mechanics.
        db.addCategoryData("1", "Scarf & Hat Shops", "", "7");
        db.addCategoryData("2", "Car Mechanics", "", "2");
        db.addCategoryData("3", "Locksmiths", "", "4");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView name = search.findViewById(R.id.searchname);

        // "smith" is matched in the middle of "Locksmiths".
        assertEquals("Locksmiths", rowText(type(name, "smith"), 0, R.id.person_name));
        ListAdapter adapter = type(name, "car");
        assertEquals(2, adapter.getCount());
        assertEquals("Scarf & Hat Shops", rowText(adapter, 0, R.id.person_name));
        View row = adapter.getView(1, null, new android.widget.FrameLayout(search));
        assertEquals("Car Mechanics", text(row, R.id.person_name));
        // The fourth value seeded for Car Mechanics, "2", is shown as "2 Numbers".
        assertEquals("2 Numbers", text(row, R.id.person_age));
        row.findViewById(R.id.mainLL).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("cid"));
        assertEquals("Car Mechanics", opened.getStringExtra("cname"));
        // Opening a category also finishes the search screen.
        assertTrue(search.isFinishing());
        assertEquals("each search closes its cursor", 0, AppHost.openCursors());
    }

    @Test
    public void fewerThanThreeLettersDoNotSearch() {
        new DBOpenHelper(RuntimeEnvironment.getApplication()).addCategoryData("1", "Plumbers", "", "7");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView name = search.findViewById(R.id.searchname);
        // " pl " is four characters long, yet no adapter is set, so the surrounding spaces do not
        // count toward the three letters.
        name.setText(" pl ");
        assertNull(name.getAdapter());
        // The search icon gives the minimum-length toast instead of searching.
        search.findViewById(R.id.searchiv).performClick();
        assertEquals("Please enter minimum 3 character", ShadowToast.getTextOfLatestToast());
    }
}
