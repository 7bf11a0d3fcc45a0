/*
 * Shows a paged list of categories fetched from the server, with a navigation drawer, and keeps a
 * local SQLite copy of the categories for offline use. onCreate builds the views, the database
 * handle and the Volley queue, then either asks for page 1 or, with no connection, shows whatever
 * the cached table holds. Each page reply appends to the shared list and then starts a full-list
 * request that rewrites the cached table. Paginate drives later pages through the callbacks at the
 * end, which bump intPage and post a new page request. onResume rebuilds the drawer entries from
 * the saved login state.
 */
package com.apps.phonebookireland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.apps.phonebookireland.BackgroundService;
import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.adapter.CategoryAdapter;
import com.apps.phonebookireland.adapter.NavAdapter;
import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.models.CategoryModel;
import com.apps.phonebookireland.models.NavModel;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.NetworkUtils;
import com.apps.phonebookireland.utils.SharedPrefs;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.jackandphantom.blurimage.BlurImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryScreen extends AppCompatActivity {

    RecyclerView categoryrecycler;
    ImageView searchiv, backiv, ivNav, imageView;
    RelativeLayout titelrl;
    AutoCompleteTextView searchet;
    CategoryAdapter categoryAdapter;
    /**
     * Page number sent to the server; 1 marks the first load, which clears the list, shows the
     * spinner and builds the adapter and Paginate, while later values only append and notify.
     */
    public int intPage = 1;
    ImageView cleariv;
    ProgressBar progress;
    TextViewRegular nodatatvr;
    /**
     * The list the adapter shows. The offline and error paths replace it with a new list read from
     * the database and build a new adapter around that list.
     */
    ArrayList<CategoryModel> categoryModelArrayList = new ArrayList<>();
    /**
     * Filled only by the cache refresh, and cleared at the start of each of its replies.
     */
    ArrayList<CategoryModel> categoryModelArrayList2 = new ArrayList<>();
    NavigationView navigationView;
    DrawerLayout drawer_layout;

    DBOpenHelper dbOpenHelper;
    SQLiteDatabase sqLiteDatabase;
    private Paginate paginate;
    private Handler handler;
    // Both the page loads and the cache refresh go through this screen's one queue.
    private RequestQueue requestQueue;
    ListView lvExp;
    /**
     * Drawer titles and icons are kept in parallel, so entry i pairs titelIntegerArrayList.get(i)
     * with imageIntegerArrayList.get(i); the two lists must stay the same length.
     */
    ArrayList<Integer> titelIntegerArrayList = new ArrayList<>();
    ArrayList<Integer> imageIntegerArrayList = new ArrayList<>();
    ArrayList<NavModel> navModelsArray = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_layout);
        // init must run before allclick, because the listeners are attached to views that init
        // looks up.
        init();
        allclick();
    }

    private void allclick() {
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryScreen.this, SearchActivity.class));
            }
        });

        ivNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer_layout.openDrawer(Gravity.START);
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, so the drawer reflects a login or logout made in
        // another screen.
        PhoneBookApp.getInstance().trackScreenView("CategoryScreen");

        Log.d("++++++categoryid", "++++" + SharedPrefs.getSharedPref().getString("int_glcode", Constant.notAvailable));
        // A stored int_glcode other than Constant.notAvailable counts as signed in and gives four
        // entries (about, contact, profile, logout); otherwise there are three (about, login,
        // contact). Every entry uses the same drawable.
        if (!SharedPrefs.getSharedPref().getString("int_glcode", Constant.notAvailable).equalsIgnoreCase(Constant.notAvailable)) {
            titelIntegerArrayList.clear();
            imageIntegerArrayList.clear();
            titelIntegerArrayList.add(R.string.aboutus);
            titelIntegerArrayList.add(R.string.contactus);
            titelIntegerArrayList.add(R.string.profile);
            titelIntegerArrayList.add(R.string.logout);
            imageIntegerArrayList.add(R.drawable.abo);
            imageIntegerArrayList.add(R.drawable.abo);
            imageIntegerArrayList.add(R.drawable.abo);
            imageIntegerArrayList.add(R.drawable.abo);


        } else {
            titelIntegerArrayList.clear();
            imageIntegerArrayList.clear();
            titelIntegerArrayList.add(R.string.aboutus);
            titelIntegerArrayList.add(R.string.login);
            titelIntegerArrayList.add(R.string.contactus);
            imageIntegerArrayList.add(R.drawable.abo);
            imageIntegerArrayList.add(R.drawable.abo);
            imageIntegerArrayList.add(R.drawable.abo);
        }
        // Cleared first so repeated resumes do not append duplicate entries.
        navModelsArray.clear();
        for (int i = 0; i < titelIntegerArrayList.size(); i++) {
            NavModel navModel = new NavModel();
            navModel.setTitle(titelIntegerArrayList.get(i));
            navModel.setImg(imageIntegerArrayList.get(i));
            navModelsArray.add(navModel);
        }

        // A fresh adapter is built every time; it is given the drawer so it has the DrawerLayout
        // as well as the entries.
        NavAdapter navAdapter = new NavAdapter(CategoryScreen.this, R.layout.rowitem_nav, navModelsArray, drawer_layout);
        lvExp.setAdapter(navAdapter);
    }

    @Override
    protected void onDestroy() {
        // Its dispatcher threads end once each has finished the request in hand.
        requestQueue.stop();
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    private void init() {

        categoryrecycler = findViewById(R.id.categoryrecycler);
        searchiv = findViewById(R.id.searchiv);

        titelrl = findViewById(R.id.titelrl);
        backiv = findViewById(R.id.backiv);
        searchet = findViewById(R.id.searchet);
        cleariv = findViewById(R.id.cleariv);
        progress = findViewById(R.id.progress);
        nodatatvr = findViewById(R.id.nodatatvr);
        //*************initialize nav bar*********//

        ivNav = findViewById(R.id.ivNav);
        drawer_layout = findViewById(R.id.drawer_layout);
        lvExp = findViewById(R.id.lvExp);
        navigationView = findViewById(R.id.nav_view);
        // The local imageView declared below shadows the field, so the field holding fulliv is
        // reached as this.imageView and CategoryScreen.this.imageView further down.
        View header = navigationView.getHeaderView(0);
        imageView = header.findViewById(R.id.fulliv);
        ImageView imageView = header.findViewById(R.id.nav_header_imageView);
        TextViewRegular textView = header.findViewById(R.id.nav_header_textView);

        // Shows the saved username, or a fixed placeholder when none is stored.
        if (!SharedPrefs.getSharedPref().getString("var_username", Constant.notAvailable).equalsIgnoreCase(Constant.notAvailable)) {
            textView.setText(SharedPrefs.getSharedPref().getString("var_username", Constant.notAvailable));
        } else {
            textView.setText("Login User Name");
        }
        String var_image = SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(var_image, imageView, new ImageLoadingListener() {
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
        // The logo goes into the header's fulliv view, and once loaded it is blurred at intensity
        // 20 off the main thread and placed back into the same view.
        imageLoader.displayImage("http://listings.example/uploads/logo.png", this.imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                BlurImage.with(getApplicationContext()).load(loadedImage).intensity(20).Async(true).into(CategoryScreen.this.imageView);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


        //*******************************database initialize*********************//
        dbOpenHelper = new DBOpenHelper(this);
        // The writable handle stays open in this field because the cache refresh runs its delete
        // statement through it.
        sqLiteDatabase = dbOpenHelper.getWritableDatabase();
        // Created on the main thread in onCreate, so loadNextPage runs on the main thread.
        handler = new Handler();
        // The queue has to exist before the first page request just below, which adds to it.
        requestQueue = Volley.newRequestQueue(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        categoryrecycler.setLayoutManager(linearLayoutManager);

        // With a connection the list comes from the server starting at page 1; without one it
        // comes from the cached table and no paging is set up.
        if (NetworkUtils.isConnectedToInternet(this)) {

            intPage = 1;
            CallCategoryPageApi();
        } else {
            categoryModelArrayList.clear();
            // The clear only empties the old list object; the field now points to the list
            // returned by the database.
            categoryModelArrayList = dbOpenHelper.getCategoryAllData();

            if (!categoryModelArrayList.isEmpty()) {
                nodatatvr.setVisibility(View.GONE);
                categoryrecycler.setVisibility(View.VISIBLE);
                categoryAdapter = new CategoryAdapter(categoryModelArrayList);
                categoryrecycler.setAdapter(categoryAdapter);
            } else {
                categoryrecycler.setVisibility(View.GONE);
                nodatatvr.setVisibility(View.VISIBLE);
                nodatatvr.setText("Please Check Internet Connection");
            }
        }

    }

    //*****************Fetch a page of the category list**********//
    private void CallCategoryPageApi() {

        // Only the first page shows the full-screen spinner; later pages rely on Paginate's
        // loading row.
        if (intPage == 1) {
            progress.setVisibility(View.VISIBLE);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.getCategoryList,

                new Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {

                        if (response != null) {
                            try {
                                // Clearing here, inside the reply, leaves the old rows on screen
                                // until page 1 actually arrives.
                                if (intPage == 1) {
                                    categoryModelArrayList.clear();
                                }
                                JSONObject jsonObject = new JSONObject(response);

                                // Any success value other than "1" (ignoring case) takes the
                                // end-of-data branch below.
                                if (jsonObject.optString("success").equalsIgnoreCase("1")) {

                                    JSONArray userdata = jsonObject.getJSONArray("userdata");
                                    progress.setVisibility(View.GONE);

                                    // optString gives an empty string for a missing key, so an
                                    // incomplete entry is still added rather than ending the loop.
                                    for (int i = 0; i < userdata.length(); i++) {

                                        CategoryModel categoryListModel = new CategoryModel();
                                        JSONObject json = userdata.getJSONObject(i);
                                        categoryListModel.setCid(json.optString("cid"));
                                        categoryListModel.setCname(json.optString("cname"));
                                        categoryListModel.setCimage(json.optString("cimage"));
                                        categoryListModel.setTot_records(json.optString("tot_records"));
                                        categoryModelArrayList.add(categoryListModel);
                                    }
                                    if (intPage == 1) {
                                        categoryAdapter = new CategoryAdapter(categoryModelArrayList);
                                        categoryrecycler.setAdapter(categoryAdapter);

                                        // Paginate is attached once, after the first page is
                                        // shown. With threshold 1 it calls onLoadMore when the
                                        // list scrolls to within one item of its end, and it adds
                                        // a footer row built by CustomLoadingListItemCreator.
                                        paginate = Paginate.with(categoryrecycler, callbacks)
                                                .setLoadingTriggerThreshold(1)
                                                .addLoadingListItem(true)
                                                .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                                                .build();
                                    } else {

                                        categoryAdapter.notifyDataSetChanged();
                                        // Clearing the flag lets Paginate ask for the next page
                                        // again.
                                        loading = false;
                                    }
                                } else {
                                    // paginate is null while page 1 is loading; a page-1 reply
                                    // without success "1" still hides the spinner and shows the
                                    // server's message.
                                    if (paginate != null) {
                                        // Stops further onLoadMore calls and removes Paginate from
                                        // the RecyclerView, so a page that does not return success
                                        // ends paging for this screen.
                                        paginate.setHasMoreDataToLoad(false);
                                        paginate.unbind();
                                    }
                                    progress.setVisibility(View.GONE);
                                    new MakeToast(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                progress.setVisibility(View.GONE);
                            }

                        } else {
                            // A null body only stops paging once Paginate exists; on page 1
                            // nothing else changes here.
                            if (paginate != null) {
                                paginate.setHasMoreDataToLoad(false);
                                paginate.unbind();
                                progress.setVisibility(View.GONE);

                            }
                        }
                        // Runs after every reply that reaches this listener, whether it succeeded,
                        // failed, or failed to parse. So each page load also starts a full refresh
                        // of the cached table.
                        new CategoryList().execute();
                    }
                }, new Response.ErrorListener() {
            @SuppressLint("SetTextI18n")
            @Override

            public void onErrorResponse(VolleyError error) {
                // Used for both the first and later pages. Either way the list shown is replaced
                // by the whole cached table and a new adapter.
                categoryModelArrayList.clear();
                categoryModelArrayList = dbOpenHelper.getCategoryAllData();

                if (!categoryModelArrayList.isEmpty()) {
                    nodatatvr.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    categoryrecycler.setVisibility(View.VISIBLE);
                    categoryAdapter = new CategoryAdapter(categoryModelArrayList);
                    categoryrecycler.setAdapter(categoryAdapter);
                } else {
                    categoryrecycler.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    nodatatvr.setVisibility(View.VISIBLE);
                    nodatatvr.setText("Please Check Internet Connection");
                }

            }

        }) {
            //*******set parameter on pass value**********//
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("API", "get_category_list");
                // Sends the current page as a decimal string, e.g. "1" for the first load and "2"
                // after the first onLoadMore.
                params.put("page", "" + intPage);

                return params;
            }
        };
        requestQueue.add(stringRequest);
        // Gives the request a 60-second timeout, one retry and a backoff multiplier of 1.0, so the
        // timeout stays 60 seconds on the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }

    //*****************Refresh the cached category table**********//
    private void CallCategoryListApi() {

        // Same endpoint and API name as the page request, but with an empty page value; the whole
        // reply is written to TABLE_CATEGORY.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.getCategoryList,

                new Response.Listener<String>() {
                    @Override

                    public void onResponse(String response) {

                        if (response != null) {

                            try {

                                // Cleared on each reply, so the list holds only the latest
                                // refresh.
                                categoryModelArrayList2.clear();

                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.optString("success").equalsIgnoreCase("1")) {
                                    // The table is emptied only once the reply is a list, so a
                                    // body that is not JSON or not a success keeps the cache.
                                    sqLiteDatabase.execSQL("delete from TABLE_CATEGORY");

                                    JSONArray userdata = jsonObject.getJSONArray("userdata");

                                    for (int i = 0; i < userdata.length(); i++) {

                                        CategoryModel categoryListModel = new CategoryModel();
                                        JSONObject json = userdata.getJSONObject(i);
                                        // Unlike the page parser, these calls use getString, so an
                                        // entry missing one of the four keys throws and stops the
                                        // loop; rows inserted before it stay in the table.
                                        categoryListModel.setCid(json.getString("cid"));
                                        categoryListModel.setCname(json.getString("cname"));
                                        categoryListModel.setCimage(json.getString("cimage"));
                                        categoryListModel.setTot_records(json.getString("tot_records"));
                                        // Each entry is inserted one row at a time right after the
                                        // delete above, so the table ends up matching the reply's
                                        // order and contents.
                                        dbOpenHelper.addCategoryData(json.getString("cid"), json.optString("cname"), json.optString("cimage"), json.optString("tot_records"));
                                        categoryModelArrayList2.add(categoryListModel);

                                    }
                                    // Started only after a successful rewrite of the table; a
                                    // failed or non-success reply leaves the service unstarted.
                                    startService(new Intent(CategoryScreen.this, BackgroundService.class));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override

            public void onErrorResponse(VolleyError error) {

            }

        }) {
            //*******set parameter on pass value**********//
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("API", "get_category_list");
                params.put("page", "");

                return params;
            }
        };
        requestQueue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
    }

    @SuppressLint("StaticFieldLeak")
    private class CategoryList extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            CallCategoryListApi();
            return null;
        }

    }

    //***************Pagination loading item***********//
    static class VH extends RecyclerView.ViewHolder {
        VH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Inflates the progress_item layout as Paginate's footer while a page is loading.
     */
    public static class CustomLoadingListItemCreator implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_item, parent, false);

            return new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /**
     * Set by onLoadMore and cleared only after a later page has been appended. Paginate checks it
     * through isLoading so it does not ask for another page meanwhile.
     */
    private boolean loading = false;
    /**
     * Posted through the handler, so the request starts on a later pass of the main thread's
     * message loop rather than inside Paginate's callback.
     */
    private Runnable loadNextPage = new Runnable() {
        @Override
        public void run() {
            CallCategoryPageApi();
        }
    };

    Paginate.Callbacks callbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            // The page number goes up before the request, so the request sends the new value; for
            // example, with page 1 shown, scrolling near the end sends page 2.
            intPage++;
            loading = true;
            handler.post(loadNextPage);
        }

        @Override
        public boolean isLoading() {
            return loading;

        }

        @Override
        public boolean hasLoadedAllItems() {
            // Paging stops here only if intPage reaches exactly 10000; until then the end of the
            // data is found by a reply that does not return success, which unbinds Paginate.
            return intPage == 10000;
        }
    };
}
