/*
 * Searches business records in the local database as the user types, and shows each match as an
 * expandable row in the search field's dropdown. onCreate binds the views, opens the database
 * helper and attaches a text watcher. Once the trimmed text reaches three characters, the watcher
 * calls DetailSearch. DetailSearch queries the helper, rebuilds the model list and the parallel
 * name, image and rating lists, sets the background to match the result, and installs a new
 * adapter that fills each row from the model at the same position. onDestroy closes the helper.
 */
package com.apps.phonebookireland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.models.CategoryDetailModel;
import com.apps.phonebookireland.utils.KeepAllFilter;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DetailSearchActivity extends AppCompatActivity {

    AutoCompleteTextView searchname;
    ImageView ivBack;
    LinearLayout mainLL;
    SQLiteDatabase sqLiteDatabase;
    DBOpenHelper dbOpenHelper;
    /**
     * Parallel lists: entry i of each comes from model i in DetailSearch, and all are cleared and
     * refilled on every search.
     */
    ArrayList<String> CategoryNameStringArrayList = new ArrayList<>();
    ArrayList<String> CategoryImageStringArrayList = new ArrayList<>();
    ArrayList<String> CategoryRatingStringArrayList = new ArrayList<>();
    /**
     * DetailSearch replaces this list with the helper's result rather than refilling it. The
     * adapter's getView reads it by position, so its size must match the name list.
     */
    ArrayList<CategoryDetailModel> categoryDetailModelArrayList = new ArrayList<>();
    String CatName;
    String CatId;
    /**
     * Trimmed length of the search text, recomputed on every change. A database query runs only
     * when it is at least 3.
     */
    int counter = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_detail_layout);
        searchname = findViewById(R.id.searchname);
        ivBack = findViewById(R.id.ivBack);
        mainLL = findViewById(R.id.mainLL);
        // The extras are read only when the intent carries some; otherwise CatId and CatName stay
        // null.
        if (getIntent().getExtras() != null) {
            CatId = getIntent().getStringExtra("cid");
            CatName = getIntent().getStringExtra("cname");
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        dbOpenHelper = new DBOpenHelper(this);
        // The readable database is opened once when the screen is created. Queries go through
        // dbOpenHelper, which onDestroy closes.
        sqLiteDatabase = dbOpenHelper.getReadableDatabase();
        // In onCreate the name list is still the freshly created empty list, so the first branch
        // sets the initial search background.
        if (CategoryNameStringArrayList.isEmpty()) {
            mainLL.setBackgroundResource(R.drawable.category_detail_search_background);
        } else {
            mainLL.setBackgroundResource(R.drawable.detailbg);
        }
        searchname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "  ab c " trims to "ab c", length 4, so a search runs. "ab" has length
                // 2, so no query runs and the previous dropdown adapter stays.
                counter = searchname.getText().toString().trim().length();
                if (!searchname.getText().toString().isEmpty()) {
                    if (counter >= 3) {
                        // The untrimmed text is passed, so any leading or trailing spaces reach
                        // the database query.
                        DetailSearch(searchname.getText().toString());
                    }
                    // Reached only for non-empty text that is all whitespace, such as "   ". Text
                    // cleared to "" fails the outer check, so this block does not change the
                    // background in that case.
                    if (searchname.getText().toString().trim().length() == 0) {
                        mainLL.setBackgroundResource(R.drawable.category_detail_search_background);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs the database search for chr, rebuilds the shared lists, and replaces the dropdown
     * adapter. A query that returns no rows still installs an adapter, just over an empty name
     * list.
     */
    public void DetailSearch(String chr) {
        // Clears the previous result list before the reference is replaced below, so the old
        // adapter's lists are empty too.
        categoryDetailModelArrayList.clear();
        CategoryNameStringArrayList.clear();
        CategoryImageStringArrayList.clear();
        CategoryRatingStringArrayList.clear();
        // The helper's returned list becomes the model list that every row in the new adapter
        // indexes into.
        categoryDetailModelArrayList = dbOpenHelper.getCategorywiserecordData(chr);
        if (!categoryDetailModelArrayList.isEmpty()) {
            // A non-empty result switches the screen to the results background; an empty one uses
            // the no-results background.
            mainLL.setBackgroundResource(R.drawable.catbag);
            // Copies name, image and rating from each model, in order, so index i means the same
            // record in every list.
            for (int i = 0; i < categoryDetailModelArrayList.size(); i++) {
                CategoryNameStringArrayList.add(categoryDetailModelArrayList.get(i).getCname());
                CategoryImageStringArrayList.add(categoryDetailModelArrayList.get(i).getCimage());
                CategoryRatingStringArrayList.add(categoryDetailModelArrayList.get(i).getRating_Value());
            }
        } else {
            mainLL.setBackgroundResource(R.drawable.category_search_background);
        }
        // The adapter's backing list holds the names, which drive the count. Every other row field
        // comes from the model list at the same position.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.search_detail_row_item, R.id.person_name, CategoryNameStringArrayList) {
            // Created on first request and then reused for the lifetime of this adapter.
            private Filter filter;

            // The names are already the database's matches for the text, so the dropdown keeps
            // every one of them, in the positions the model list has.
            @NonNull
            @Override
            public Filter getFilter() {
                if (filter == null) {
                    filter = new KeepAllFilter(this);
                }
                return filter;
            }

            @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
            @NonNull
            @Override
            public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

                // Get the Item from ListView
                View view = super.getView(position, convertView, parent);

                // Initialize a TextView for ListView each Item
                TextView tv = view.findViewById(R.id.person_name);
                // Row text comes from the name list, which the adapter also uses for the count.
                tv.setText(CategoryNameStringArrayList.get(position));
                // Set the text color of TextView (ListView Item)
                tv.setTextColor(Color.BLACK);
                // Row views are looked up on every call because super.getView may return a
                // recycled row that was bound to another position.
                ImageView catimage = view.findViewById(R.id.catimage);
                CircleImageView detailiv = view.findViewById(R.id.detailiv);
                ImageLoader imageLoader = ImageLoader.getInstance();
                RelativeLayout mainLL = view.findViewById(R.id.mainLL);
                TextViewRegular firstname = view.findViewById(R.id.firstname);
                TextViewRegular secondname = view.findViewById(R.id.secondname);
                TextViewRegular address = view.findViewById(R.id.address);
                LinearLayout callll = view.findViewById(R.id.callll);
                RelativeLayout arroerl = view.findViewById(R.id.arroerl);
                RelativeLayout opendetailrl = view.findViewById(R.id.opendetailrl);
                RelativeLayout withoutclickrl = view.findViewById(R.id.withoutclickrl);
                RelativeLayout dropdownrl = view.findViewById(R.id.dropdownrl);
                RatingBar ratingBar = view.findViewById(R.id.ratingBar);
                TextViewRegular categorynametvr = view.findViewById(R.id.categorynametvr);
                LinearLayout wesitell = view.findViewById(R.id.wesitell);
                LinearLayout timell = view.findViewById(R.id.timell);
                TextViewRegular wesite = view.findViewById(R.id.wesite);
                TextViewRegular openingtime = view.findViewById(R.id.openingtime);
                TextViewRegular closingtime = view.findViewById(R.id.closingtime);
                // The title, name, phone and address come from the model at this row's position.
                categorynametvr.setText("Rate This " + categoryDetailModelArrayList.get(position).getCname());
                firstname.setText(categoryDetailModelArrayList.get(position).getCname());
                secondname.setText(categoryDetailModelArrayList.get(position).getPhone_No());
                address.setText(categoryDetailModelArrayList.get(position).getAddress());
                // Tapping the detail area hides the collapsed block and shows the expanded one.
                // The arrow below reverses it, and a tap on the row's own container also expands.
                // Only this row's views change.
                opendetailrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        withoutclickrl.setVisibility(View.GONE);
                        dropdownrl.setVisibility(View.VISIBLE);
                    }
                });
                arroerl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dropdownrl.setVisibility(View.GONE);
                        withoutclickrl.setVisibility(View.VISIBLE);
                    }
                });

                // The same image URL loads into both the collapsed image and the circular detail
                // image; these listeners take no action.
                imageLoader.displayImage(CategoryImageStringArrayList.get(position), catimage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                imageLoader.displayImage(CategoryImageStringArrayList.get(position), detailiv, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // The person_age field also shows the phone number.
                TextViewRegular age = view.findViewById(R.id.person_age);
                age.setText(categoryDetailModelArrayList.get(position).getPhone_No());


                callll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL opens the dialer with the number filled in, so the user
                        // places the call. For example, number "01 2345" becomes "tel:01 2345".
                        Intent i = new Intent(Intent.ACTION_DIAL);
                        i.setData(Uri.parse("tel:" + categoryDetailModelArrayList.get(position).getPhone_No()));
                        startActivity(i);
                    }
                });

                mainLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        withoutclickrl.setVisibility(View.GONE);
                        dropdownrl.setVisibility(View.VISIBLE);
                    }
                });

                // The rating bar only displays the stored value and cannot be set by the user from
                // here.
                ratingBar.setClickable(false);
                ratingBar.setFocusableInTouchMode(false);
                ratingBar.setFocusable(false);
                // "0" and the empty string show no stars. Skipping "" also keeps parseFloat from
                // throwing on it.
                if (!categoryDetailModelArrayList.get(position).getRating_Value().equalsIgnoreCase("0") && !categoryDetailModelArrayList.get(position).getRating_Value().equalsIgnoreCase("")) {
                    // Any value other than "0" or "" must parse as a float. For example, "3.5"
                    // shows three and a half stars.
                    ratingBar.setRating(Float.parseFloat(categoryDetailModelArrayList.get(position).getRating_Value()));
                } else {
                    ratingBar.setRating(0);
                }

                if (!categoryDetailModelArrayList.get(position).getWebsite().equalsIgnoreCase("")) {
                    wesitell.setVisibility(View.VISIBLE);
                    // Final so the click listener below can capture the resolved address.
                    final String Url;
                    if (categoryDetailModelArrayList.get(position).getWebsite().startsWith("http://") || categoryDetailModelArrayList.get(position).getWebsite().startsWith("https://")) {
                        Url = categoryDetailModelArrayList.get(position).getWebsite();
                    } else {
                        Url = "http://" + categoryDetailModelArrayList.get(position).getWebsite();
                    }
                    wesite.setText(Url);
                    wesitell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                            startActivity(browserIntent);
                        }
                    });

                } else {
                    wesitell.setVisibility(View.GONE);
                }

                // The four branches cover every combination of empty and non-empty opening and
                // closing times. With both empty the block is hidden; otherwise only the non-empty
                // times are shown, each with its label.
                if (categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")) {
                    timell.setVisibility(View.GONE);
                } else if (categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && !categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")) {
                    openingtime.setVisibility(View.GONE);
                    timell.setVisibility(View.VISIBLE);
                    closingtime.setVisibility(View.VISIBLE);
                    closingtime.setText("Closing time: " + categoryDetailModelArrayList.get(position).getClosingtime());
                } else if (!categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")) {
                    closingtime.setVisibility(View.GONE);
                    timell.setVisibility(View.VISIBLE);
                    openingtime.setVisibility(View.VISIBLE);
                    openingtime.setText("Opening time: " + categoryDetailModelArrayList.get(position).getOpeningtime());
                } else if (!categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && !categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")) {
                    closingtime.setVisibility(View.VISIBLE);
                    timell.setVisibility(View.VISIBLE);
                    openingtime.setVisibility(View.VISIBLE);
                    openingtime.setText("Opening time: " + categoryDetailModelArrayList.get(position).getOpeningtime());
                    closingtime.setText("Closing time: " + categoryDetailModelArrayList.get(position).getClosingtime());
                }

                // Let the address scroll inside the list instead of the list intercepting touches
                address.setMovementMethod(new ScrollingMovementMethod());
                address.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Asks the list not to take over this touch sequence so the address can
                        // scroll. Returning false leaves the TextView's own touch handling in
                        // effect.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });
                // Return the view
                return view;
            }

        };
        // Each search installs a fresh adapter, which replaces the dropdown contents with the new
        // result.
        searchname.setAdapter(adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records a screen view with the application object each time the screen returns to the
        // foreground.
        PhoneBookApp.getInstance().trackScreenView("DetailSearchActivity");
    }

    @Override
    protected void onDestroy() {
        // Closes the helper before super.onDestroy, which also closes the database it opened in
        // onCreate.
        dbOpenHelper.close();
        super.onDestroy();
    }
}
