/*
 * Lists the businesses of one category, received as the cid and cname extras, with page-by-page
 * loading from the server and a local cache. When online, CallCategoryApi posts the category id
 * and intPage. A successful first page replaces the cached rows, builds the adapter and binds a
 * Paginate instance, whose callbacks raise intPage and call CallCategoryApi again through the
 * handler; later pages are appended to the adapter. When offline, only the cached rows for the
 * category are shown. intPage, loading, isrefresh and paginate are shared by the refresh listener,
 * the web callbacks and the paginator, and together they decide which branch each response takes.
 */
package com.apps.phonebookireland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.adapter.CategoryDetailAdapter;
import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.models.CategoryDetailModel;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.MethodNotDefinedException;
import com.apps.phonebookireland.utils.NetworkUtils;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailActivity extends AppCompatActivity {
    ImageView backiv, searchiv;
    RecyclerView categoryrecycler;
    String CatName;
    String CatId;
    DBOpenHelper dbOpenHelper;
    TextViewRegular catname, nodatatvr;
    CategoryDetailAdapter categoryDetailAdapter;
    SwipeRefreshLayout swipetorefresh;
    ProgressBar progress;
    private Paginate paginate;
    /**
     * This is the page requested next. Only page 1 resets the list, the cached rows and the
     * adapter.
     */
    public int intPage = 1;
    SQLiteDatabase sqLiteDatabase;
    ArrayList<CategoryDetailModel> categoryDetailModelArrayList = new ArrayList<>();
    /**
     * It is set by the first swipe refresh and never cleared, so from then on every
     * CallCategoryApi call stops the refresh spinner.
     */
    boolean isrefresh = false;
    private Handler handler;
    /**
     * This is true while a later page is in flight, so Paginate, which reads it through isLoading,
     * asks for nothing more until that page is appended.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_detail_layout);
        init();
        allclick();

    }

    @SuppressLint("SetTextI18n")
    private void init() {
        categoryrecycler = findViewById(R.id.categoryrecycler);
        catname = findViewById(R.id.catname);
        backiv = findViewById(R.id.backiv);
        searchiv = findViewById(R.id.searchiv);
        progress = findViewById(R.id.progress);
        nodatatvr = findViewById(R.id.nodatatvr);

        swipetorefresh = findViewById(R.id.swipetorefresh);
        handler = new Handler();
        dbOpenHelper = new DBOpenHelper(this);
        sqLiteDatabase = dbOpenHelper.getWritableDatabase();
        // Without extras, CatId and CatName stay null and the title keeps its layout text.
        if (getIntent().getExtras() != null) {
            CatId = getIntent().getStringExtra("cid");
            CatName = getIntent().getStringExtra("cname");
            catname.setText(CatName);
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        categoryrecycler.setLayoutManager(mLayoutManager);
        swipetorefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (NetworkUtils.isConnectedToInternet(CategoryDetailActivity.this)) {
                    progress.setVisibility(View.VISIBLE);
                    isrefresh = true;
                    // A refresh loads the category again from page 1, which replaces the list and
                    // its cached rows and binds a new paginator.
                    intPage = 1;
                    loading = false;
                    if (paginate != null) {
                        paginate.unbind();
                        paginate = null;
                    }
                    CallCategoryApi();
                } else {
                    nodatatvr.setVisibility(View.VISIBLE);
                    nodatatvr.setText(R.string.checkInternet);
                    swipetorefresh.setRefreshing(false);
                }


            }
        });
        // When online, the server is the only source; the cache is read only when there is no
        // connection.
        if (NetworkUtils.isConnectedToInternet(this)) {
            CallCategoryApi();

        } else {
            categoryDetailModelArrayList.clear();
            // Cached rows are shown with no paginator, so scrolling loads nothing more.
            categoryDetailModelArrayList = dbOpenHelper.getCategoryrecordIdData(CatId);
            if (!categoryDetailModelArrayList.isEmpty()) {
                nodatatvr.setVisibility(View.GONE);
                categoryrecycler.setVisibility(View.VISIBLE);
                categoryDetailAdapter = new CategoryDetailAdapter(categoryDetailModelArrayList, CatName, CatId);
                categoryrecycler.setAdapter(categoryDetailAdapter);
            } else {
                categoryrecycler.setVisibility(View.GONE);
                nodatatvr.setVisibility(View.VISIBLE);
                nodatatvr.setText("Please Check Internet Connection");
            }
        }

    }

    private void allclick() {
        backiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same category id and name are passed on, so the search works within this
                // category.
                startActivity(new Intent(CategoryDetailActivity.this, DetailSearchActivity.class).putExtra("cid", CatId).putExtra("cname", CatName));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        PhoneBookApp.getInstance().trackScreenView("CategoryDetail");
    }

    @Override
    protected void onDestroy() {
        // This closes the helper opened in init once the screen is gone.
        dbOpenHelper.close();
        super.onDestroy();
    }

    public void CallCategoryApi() {
        if (isrefresh) {
            // The swipe spinner stops as soon as the request is sent. The progress bar shown by
            // onRefresh stays up until a successful response hides it.
            swipetorefresh.setRefreshing(false);
        }
        HashMap hashMap = new HashMap<>();
        hashMap.put("API", "get_category_wise_listing");
        hashMap.put("fk_category", CatId);
        // The page number is sent with a trailing space, so page 2 goes out as "2 ".
        hashMap.put("page", intPage + " ");
        Log.d("+++++json", "++++" + hashMap.toString());
        try {
            new CallWebService("POST", Constant.getCategoryWiseListing, hashMap) {
                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                    // Only the first page shows the full-screen progress bar; later pages rely on
                    // the paginator's loading row.
                    if (intPage == 1) {
                        progress.setVisibility(View.VISIBLE);
                        nodatatvr.setVisibility(View.GONE);
                        categoryrecycler.setVisibility(View.VISIBLE);
                    } else {
                        progress.setVisibility(View.GONE);

                    }
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void OnGettingResult(JSONObject jsonObject) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(jsonObject);
                    if (jsonObject != null) {
                        Log.d("+++++json", "++++" + jsonObject.toString());
                        // A reply without success gives "" from optString, so it takes the failure
                        // branch.
                        if (jsonObject.optString("success").equalsIgnoreCase("1")) {

                            progress.setVisibility(View.GONE);
                            nodatatvr.setVisibility(View.GONE);
                            categoryrecycler.setVisibility(View.VISIBLE);
                            // Page 1 replaces the category's cache: deleteData(CatId) is called
                            // for each cached row whose getId equals CatId, and the list is then
                            // emptied to collect the new entries.
                            if (intPage == 1) {
                                categoryDetailModelArrayList.clear();
                                categoryDetailModelArrayList = dbOpenHelper.getCategoryrecordIdData(CatId);
                                for (int i = 0; i < categoryDetailModelArrayList.size(); i++) {
                                    if (categoryDetailModelArrayList.get(i).getId().equalsIgnoreCase(CatId)) {
                                        dbOpenHelper.deleteData(CatId);
                                    }

                                }
                                categoryDetailModelArrayList.clear();
                            } else {
                                // A later page is collected on its own; the adapter appends it to
                                // the rows it already shows.
                                categoryDetailModelArrayList = new ArrayList<>();
                            }

                            JSONArray jsonArray = jsonObject.getJSONArray("userdata");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = jsonArray.getJSONObject(i);
                                CategoryDetailModel categoryDetailModel = new CategoryDetailModel();
                                categoryDetailModel.setCid(jo.getString("rid"));
                                categoryDetailModel.setCname(jo.getString("name"));
                                categoryDetailModel.setPhone_No(jo.getString("phone"));
                                categoryDetailModel.setCimage(jo.getString("image"));
                                categoryDetailModel.setAddress(jo.getString("address"));
                                categoryDetailModel.setRating_Value(jo.getString("rating"));
                                categoryDetailModel.setWebsite(jo.getString("website"));
                                categoryDetailModel.setOpeningtime(jo.getString("opening_time"));
                                categoryDetailModel.setClosingtime(jo.getString("closing_time"));
                                // Each entry is cached under its rid and CatId. A missing key
                                // makes getString throw, which leaves the earlier entries stored,
                                // the adapter unchanged and, on later pages, loading still true,
                                // so no further page is requested.
                                dbOpenHelper.addCategorywiserecordData(jo.getString("rid"), CatId, jo.getString("name"),
                                        jo.getString("image"), jo.getString("phone"), jo.getString("address"),
                                        jo.getString("rating"), jo.getString("website"), jo.getString("opening_time"),
                                        jo.getString("closing_time"));

                                categoryDetailModelArrayList.add(categoryDetailModel);
                            }
                            if (intPage == 1) {
                                categoryDetailAdapter = new CategoryDetailAdapter(categoryDetailModelArrayList, CatName, CatId);
                                categoryrecycler.setAdapter(categoryDetailAdapter);
                                // The paginator asks for more when scrolling comes within 2 items
                                // of the end. It shows a footer row from
                                // CustomLoadingListItemCreator while a page loads.
                                paginate = Paginate.with(categoryrecycler, callbacks)
                                        .setLoadingTriggerThreshold(2)
                                        .addLoadingListItem(true).setLoadingListItemCreator(new CustomLoadingListItemCreator()).build();
                            } else {
                                // New rows go after those the adapter already holds. Clearing
                                // loading lets the paginator request the next page.
                                categoryDetailAdapter.add(categoryDetailModelArrayList);
                                loading = false;
                            }

                        } else {
                            // With a paginator bound, a non-success answer ends paging: no more
                            // pages are requested, the footer is removed and the shown rows stay.
                            // Without one, as on a first or refreshed page, the server message
                            // replaces the list.
                            if (paginate != null) {
                                paginate.setHasMoreDataToLoad(false);
                                paginate.unbind();
                            } else {
                                progress.setVisibility(View.GONE);
                                categoryrecycler.setVisibility(View.GONE);
                                nodatatvr.setVisibility(View.VISIBLE);
                                nodatatvr.setText(jsonObject.getString("message"));
                                new MakeToast(jsonObject.getString("message"));

                            }

                        }

                    } else {
                        // A null response also ends paging when a paginator is bound, but here the
                        // list is hidden and the error text is shown as well.
                        if (paginate != null) {
                            paginate.setHasMoreDataToLoad(false);
                            paginate.unbind();
                            progress.setVisibility(View.GONE);
                            categoryrecycler.setVisibility(View.GONE);
                            nodatatvr.setVisibility(View.VISIBLE);
                            nodatatvr.setText("We Could not load your item due to some technical issue");
                            new MakeToast("We Could not load your item due to some technical issue");

                        } else {
                            progress.setVisibility(View.GONE);
                            categoryrecycler.setVisibility(View.GONE);
                            nodatatvr.setVisibility(View.VISIBLE);
                            nodatatvr.setText("We Could not load your item due to some technical issue");

                        }


                    }

                }

            };

        } catch (MethodNotDefinedException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is posted to the handler instead of being called inside onLoadMore, so the request
     * starts after Paginate's callback has returned.
     */
    private Runnable loadNextPage = new Runnable() {
        @Override
        public void run() {

            CallCategoryApi();
        }
    };

    Paginate.Callbacks callbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {

            // For example, after page 1 is shown, the first scroll near the end sets intPage to 2
            // and requests that page.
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
            // This reports everything loaded only when intPage equals 10000. Before that, paging
            // ends through the non-success branches of CallCategoryApi.
            return intPage == 10000;
        }
    };

    /**
     * Builds the footer row from progress_item that Paginate shows while a page loads. The row has
     * nothing to bind, so onBindViewHolder is empty.
     */
    public static class CustomLoadingListItemCreator implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /**
     * A plain holder for the loading footer view.
     */
    static class VH extends RecyclerView.ViewHolder {

        VH(View itemView) {
            super(itemView);
        }
    }
}
