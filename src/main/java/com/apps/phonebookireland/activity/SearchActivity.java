/*
 * Lets the user type part of a category name and shows the matching categories from the local
 * database in a dropdown under the search field. Tapping a row opens that category's detail screen
 * and closes this one. Typing triggers CategorySearch once the trimmed text reaches three
 * characters, and the search icon does the same or shows a toast. Each search refills three lists
 * that run side by side and installs a fresh adapter whose rows read all three by position. The
 * database helper is opened in onCreate and closed in onDestroy.
 */
package com.apps.phonebookireland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.models.CategoryModel;
import com.apps.phonebookireland.utils.KeepAllFilter;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

//This class handles searching categories
public class SearchActivity  extends AppCompatActivity {

    //Views and other widgets defined here...
    AutoCompleteTextView searchname;
    ImageView ivBack, searchiv;
    /**
     * Replaced on every search by the list the database helper returns, so it only holds the
     * latest matches.
     */
    ArrayList<CategoryModel> categoryModelArrayList = new ArrayList<>();
    DBOpenHelper dbOpenHelper;
    /**
     * The names and image lists are kept in the same order as categoryModelArrayList. The same
     * list objects are cleared and refilled on each search, and the adapter built over the names
     * list reads them.
     */
    ArrayList<String> CategoryNameStringArrayList = new ArrayList<>();
    ArrayList<String> CategoryImageStringArrayList = new ArrayList<>();
    SQLiteDatabase sqLiteDatabase;
    LinearLayout mainLL;
    boolean isOnTextChanged = false;
    /**
     * Trimmed length of the field as of the last text change; the search icon reads this instead
     * of measuring the text again.
     */
    int counter = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        searchname = findViewById(R.id.searchname);
        ivBack = findViewById(R.id.ivBack);
        mainLL = findViewById(R.id.mainLL);
        searchiv = findViewById(R.id.searchiv);
        //finish activity when back button pressed
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dbOpenHelper = new DBOpenHelper(SearchActivity.this);
        sqLiteDatabase = dbOpenHelper.getReadableDatabase();
        // At creation the names list has only just been built and holds nothing, so the
        // empty-search background is what shows first.
        if (CategoryNameStringArrayList.isEmpty()) {
            mainLL.setBackgroundResource(R.drawable.category_search_background);
        } else {
            mainLL.setBackgroundResource(R.drawable.catbag);
        }
        searchname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The length is measured on trimmed text, but the search key passed on is
                // untrimmed. For example, " abc" gives a counter of 3 and searches for " abc",
                // while "ab  " gives 2 and does not search.
                counter = searchname.getText().toString().trim().length();
                if (!searchname.getText().toString().isEmpty() && counter >= 3) {
                    CategorySearch(searchname.getText().toString());
                }
                // Clearing the field restores the empty-search background, but the result lists
                // are left as they are.
                if (searchname.getText().toString().length() == 0) {
                    mainLL.setBackgroundResource(R.drawable.category_search_background);
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                if (isOnTextChanged) {
                    isOnTextChanged = false;
                }
            }
        });
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searchname.getText().toString().isEmpty()) {
                    // Non-empty text with fewer than three trimmed characters, for example "ab",
                    // gets the toast instead of a search.
                    if (counter >= 3) {
                        CategorySearch(searchname.getText().toString());
                    } else {
                        new MakeToast("Please enter minimum 3 character");
                    }
                }
                if (searchname.getText().toString().length() == 0) {
                    mainLL.setBackgroundResource(R.drawable.category_search_background);
                }
            }
        });
    }

    //Searching categories from database
    public void CategorySearch(String chr) {
        // Clearing first stops matches from an earlier search from piling up with the new ones.
        categoryModelArrayList.clear();
        CategoryNameStringArrayList.clear();
        CategoryImageStringArrayList.clear();
        //getCategoryData from dbOpenHelper file according to search key
        categoryModelArrayList = dbOpenHelper.getCategoryData(chr);
        //switch background depending on whether any categories matched
        if (!categoryModelArrayList.isEmpty()) {
            mainLL.setBackgroundResource(R.drawable.catbag);
            // Each model adds its name and image at the same index, so position i means the same
            // category in all three lists.
            for (int i = 0; i < categoryModelArrayList.size(); i++) {
                CategoryNameStringArrayList.add(categoryModelArrayList.get(i).getCname());
                CategoryImageStringArrayList.add(categoryModelArrayList.get(i).getCimage());
            }
        } else {
            mainLL.setBackgroundResource(R.drawable.category_search_background);
        }
        //showing dropdown after at least 3 letters of searched word
        searchname.setThreshold(3);
        //Passing Category-ArrayList to AutocompleteTextView Adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.search_row_item, R.id.person_name, CategoryNameStringArrayList) {
            // The names are already the database's matches for the text, so the dropdown keeps
            // every one of them, in the positions the model list has.
            @NonNull
            @Override
            public Filter getFilter() {
                return new KeepAllFilter(this);
            }

            @SuppressLint("SetTextI18n")
            @Override
            @NonNull
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
                // The superclass inflates or reuses search_row_item and fills person_name. The
                // name is then set again from the list at this position and drawn in black.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(R.id.person_name)).setText(CategoryNameStringArrayList.get(position));
                ((TextView) view.findViewById(R.id.person_name)).setTextColor(Color.BLACK);
                ImageView ivCat = view.findViewById(R.id.catimage);
                // The category image is loaded from its stored address into the row's ImageView.
                // None of the listener callbacks do anything, so a failed load leaves the view as
                // it is.
                ImageLoader.getInstance().displayImage(CategoryImageStringArrayList.get(position), ivCat, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
                ((TextViewRegular) view.findViewById(R.id.person_age)).setText(categoryModelArrayList.get(position).getTot_records() + " Numbers");
                // This is the row's own layout and shadows the activity's mainLL field. Clicking
                // it sends the category id and name from the model at this row's position.
                LinearLayout mainLL = view.findViewById(R.id.mainLL);
                mainLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(SearchActivity.this, CategoryDetailActivity.class)
                                .putExtra("cid", categoryModelArrayList.get(position).getCid())
                                .putExtra("cname", categoryModelArrayList.get(position).getCname())
                               );
                        // Finishing means that Back from the detail screen skips this search
                        // screen.
                        finish();
                    }});
                return view;
            }
        };
        //setting-adapter to autocomplete textview
        searchname.setAdapter(adapter);
    }
    //track screen view
    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen name on every resume, not only the first.
        PhoneBookApp.getInstance().trackScreenView("SearchActivity");
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate, before the activity is torn down.
        dbOpenHelper.close();
        super.onDestroy();
    }
}
