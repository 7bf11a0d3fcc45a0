/*
 * Fills the local cache of category listings in the background, but only when that cache holds no
 * listing rows at all. Each intent handled by the IntentService runs CategoryDetail.
 * CategoryDetail reads the cached categories and sends one listing request per category through
 * CallCategoryDetailApi. A response with success "1" stores each returned userdata entry under
 * that category. The helper and database are opened in onCreate, and the two list fields are
 * shared and reassigned by all of these steps.
 */
package com.apps.phonebookireland;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.models.CategoryDetailModel;
import com.apps.phonebookireland.models.CategoryModel;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MethodNotDefinedException;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundService extends IntentService {
    DBOpenHelper dbOpenHelper;
    SQLiteDatabase sqLiteDatabase;
    ArrayList<CategoryModel> categoryModelArrayList = new ArrayList<>();
    ArrayList<CategoryDetailModel> categoryDetailModelArrayList = new ArrayList<>();

    public BackgroundService() {
        // The name given to IntentService labels the worker thread that runs onHandleIntent.
        super("test");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbOpenHelper = new DBOpenHelper(this);
        // This is opened once when the service is created, before any intent is handled.
        sqLiteDatabase = dbOpenHelper.getWritableDatabase();

    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The intent's contents are never read, so every start runs the same check.
        CategoryDetail();

    }

    public void CategoryDetail() {
        categoryDetailModelArrayList.clear();
        categoryDetailModelArrayList = dbOpenHelper.getAllCategorywiserecordData();
        // Fetching happens only when no category has cached rows. If any category has rows,
        // nothing is requested, even for categories that have none.
        if (categoryDetailModelArrayList.isEmpty()) {
            categoryModelArrayList.clear();
            categoryModelArrayList = dbOpenHelper.getCategoryAllData();
            if (!categoryModelArrayList.isEmpty()) {
                // Each category gets its own request. For example, three cached categories send
                // three separate posts.
                for (int i = 0; i < categoryModelArrayList.size(); i++) {

                    CallCategoryDetailApi(categoryModelArrayList.get(i).getCid());
                }

            }
        }

    }

    public void CallCategoryDetailApi(final String CatId) {
        // The body names the remote API, the category id and a page value.
        HashMap hashMap = new HashMap<>();
        hashMap.put("API", "get_category_wise_listing");
        hashMap.put("fk_category", CatId);
        hashMap.put("page", "");
        try {
            new CallWebService("POST", Constant.getCategoryWiseListing, hashMap) {
                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void OnGettingResult(JSONObject jsonObject) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(jsonObject);
                    if (jsonObject != null) {
                        // optString returns "" for a missing key, so a reply without success takes
                        // no action.
                        if (jsonObject.optString("success").equalsIgnoreCase("1")) {
                            categoryDetailModelArrayList.clear();
                            // For each cached row of this category whose getId equals CatId,
                            // deleteData(CatId) is called before any new row is added.
                            categoryDetailModelArrayList = dbOpenHelper.getCategoryrecordIdData(CatId);
                            for (int i = 0; i < categoryDetailModelArrayList.size(); i++) {
                                if (categoryDetailModelArrayList.get(i).getId().equalsIgnoreCase(CatId)) {
                                    dbOpenHelper.deleteData(CatId);
                                }

                            }
                            categoryDetailModelArrayList.clear();
                            // getJSONArray throws JSONException when userdata is absent, and that
                            // exception leaves OnGettingResult.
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
                                // Each entry is stored with rid as its own id and CatId as its
                                // category. getString throws on any missing key, which stops the
                                // loop and leaves the earlier entries of the reply stored.
                                dbOpenHelper.addCategorywiserecordData(jo.getString("rid"), CatId, jo.getString("name"),
                                        jo.getString("image"), jo.getString("phone"), jo.getString("address"),
                                        jo.getString("rating"), jo.getString("website"), jo.getString("opening_time"),
                                        jo.getString("closing_time"));


                                categoryDetailModelArrayList.add(categoryDetailModel);

                            }

                        }

                    }

                }


            };

        } catch (MethodNotDefinedException e) {
            // A failure to set up the request is only printed. That category is skipped and the
            // loop goes on.
            e.printStackTrace();
        }
    }


}
