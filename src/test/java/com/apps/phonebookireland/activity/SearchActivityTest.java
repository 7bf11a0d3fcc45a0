package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.activity.CategoryDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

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

    @Test
    public void findsCachedCategoriesFromThreeLettersAndOpensOne() {
        DBOpenHelper db = new DBOpenHelper(RuntimeEnvironment.getApplication());
        db.addCategoryData("1", "Plumbers", "", "7");
        db.addCategoryData("2", "Electricians", "", "2");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView name = search.findViewById(R.id.searchname);

        name.setText("plu");
        ListAdapter adapter = name.getAdapter();
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, new android.widget.FrameLayout(search));
        assertEquals("Plumbers", text(row, R.id.person_name));
        assertEquals("7 Numbers", text(row, R.id.person_age));
        row.findViewById(R.id.mainLL).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("cid"));
        assertEquals("Plumbers", opened.getStringExtra("cname"));
        assertTrue(search.isFinishing());
    }

    @Test
    public void fewerThanThreeLettersDoNotSearch() {
        new DBOpenHelper(RuntimeEnvironment.getApplication()).addCategoryData("1", "Plumbers", "", "7");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView name = search.findViewById(R.id.searchname);
        name.setText(" pl ");
        assertNull(name.getAdapter());
        search.findViewById(R.id.searchiv).performClick();
        assertEquals("Please enter minimum 3 character", ShadowToast.getTextOfLatestToast());
    }
}
