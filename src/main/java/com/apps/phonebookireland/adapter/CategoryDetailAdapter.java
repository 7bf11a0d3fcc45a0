/*
 * Binds a list of category entries to expandable RecyclerView rows, each showing a name, phone
 * number, address, image and rating, plus a website and opening hours when present.
 * onCreateViewHolder inflates a row and stores the parent's context. The dial, browser, dialog and
 * login calls all use that context, so they work only after at least one row has been created.
 * onBindViewHolder fills a row from the model at its position and wires its listeners: the summary
 * opens the detail panel, the arrow closes it, the call area opens the dialer and the website area
 * opens a browser. A rating the user sets is sent by CallRatingService when the device is online
 * and a login code is stored; otherwise the user sees a login prompt or a toast.
 */
package com.apps.phonebookireland.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.apps.phonebookireland.R;
import com.apps.phonebookireland.activity.LoginActivity;
import com.apps.phonebookireland.models.CategoryDetailModel;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.MethodNotDefinedException;
import com.apps.phonebookireland.utils.SharedPrefs;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailAdapter extends RecyclerView.Adapter<CategoryDetailAdapter.CatViewHolder> {

    /**
     * Held by reference, not copied, so add appends to the caller's own list.
     */
    private ArrayList<CategoryDetailModel> categoryDetailModelArrayList;
    private Context context;
    /**
     * Category id and name from the constructor; they are used only as extras for LoginActivity
     * when a rating needs a login.
     */
    String CatId,CatNAme;

    /**
     * Does not set context, which stays null until onCreateViewHolder runs.
     */
    public CategoryDetailAdapter(ArrayList<CategoryDetailModel> categoryDetailModelArrayList, String CatName, String Cid) {
        this.categoryDetailModelArrayList = categoryDetailModelArrayList;
        this.CatNAme=CatName;
        this.CatId=Cid;
    }

    @NonNull
    @Override
    public CatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Kept for the listeners and dialogs below; every row shares the same parent, so later
        // calls overwrite it with the same context.
        this.context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.category_detail_row_item, parent, false);
        return new CatViewHolder(view);
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(@NonNull final CatViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Both image views get the same URL. The listeners are empty, so a failed or cancelled
        // load changes nothing else in the row.
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(categoryDetailModelArrayList.get(position).getCimage(), holder.catimage, new ImageLoadingListener() {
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
        imageLoader.displayImage(categoryDetailModelArrayList.get(position).getCimage(), holder.detailiv, new ImageLoadingListener() {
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
        // Name and phone are each written to two views, one in the collapsed summary and one in
        // the detail panel, so both states show them.
        holder.person_name.setText(categoryDetailModelArrayList.get(position).getCname());
        holder.firstname.setText(categoryDetailModelArrayList.get(position).getCname());
        holder.person_age.setText(categoryDetailModelArrayList.get(position).getPhone_No());
        holder.secondname.setText(categoryDetailModelArrayList.get(position).getPhone_No());
        holder.address.setText(categoryDetailModelArrayList.get(position).getAddress());
        // Expanding and collapsing only toggle visibility on this holder; nothing is stored in the
        // model, so every row is bound collapsed.
        holder.dropdownrl.setVisibility(View.GONE);
        holder.withoutclickrl.setVisibility(View.VISIBLE);
        // Visibility is swapped in both directions, so exactly one of the two panels is visible
        // after either tap.
        holder.opendetailrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.withoutclickrl.setVisibility(View.GONE);
                holder.dropdownrl.setVisibility(View.VISIBLE);
            }
        });
        holder.arroerl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.dropdownrl.setVisibility(View.GONE);
                holder.withoutclickrl.setVisibility(View.VISIBLE);
            }
        });
        holder.callll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // The position is the one captured at bind time.
                intent.setData(Uri.parse("tel:" + categoryDetailModelArrayList.get(position).getPhone_No()));
                context.startActivity(intent);
            }


        });
        holder.categorynametvr.setText("Rate This " + categoryDetailModelArrayList.get(position).getCname());
        // An empty rating shows no stars. Any other value is parsed as a float, and a non-numeric
        // value throws NumberFormatException.
        if (!categoryDetailModelArrayList.get(position).getRating_Value().equalsIgnoreCase("")) {
            holder.ratingBar.setRating(Float.parseFloat(categoryDetailModelArrayList.get(position).getRating_Value()));
        } else {
            holder.ratingBar.setRating(0);
        }
        holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Binding a reused row sets its rating while this listener is still attached; only
                // a rating the user gives is acted on.
                if (!fromUser) {
                    return;
                }
                // The float is sent as its Java string form, so 3.5 stars becomes "3.5" and 4
                // stars becomes "4.0".
                String v = String.valueOf(rating);
                if (CallWebService.isNetConnectionAvailable()) {
                    // With no stored "int_glcode" the lookup returns the default
                    // Constant.notAvailable, which counts as logged out. NavAdapter's logout
                    // removes this key.
                    if (!SharedPrefs.getSharedPref().getString("int_glcode",
                            Constant.notAvailable).equalsIgnoreCase(Constant.notAvailable)) {
                        // Sends the entry's own id from getCid, not the category id passed to the
                        // constructor.
                        CallRatingService(holder, categoryDetailModelArrayList.get(position).getCid(), v);
                    } else {
                        showAlert("You have to login for giving rating",CatId);
                    }
                } else {
                    new MakeToast("Please Check Internet");
                }
            }
        });
        holder.address.setMovementMethod(new ScrollingMovementMethod());
        // Let the address text scroll without the list taking the touch
        holder.address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        if (!categoryDetailModelArrayList.get(position).getWebsite().equalsIgnoreCase("")){
            holder.wesitell.setVisibility(View.VISIBLE);
            String Url;
            if ((!categoryDetailModelArrayList.get(position).getWebsite().startsWith("http://") && !categoryDetailModelArrayList.get(position).getWebsite().startsWith("https://"))){
                Url = "http://" + categoryDetailModelArrayList.get(position).getWebsite();
            }else{
                Url = categoryDetailModelArrayList.get(position).getWebsite();
            }
            holder.wesite.setText(Url);
            holder.wesitell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
                    context.startActivity(browserIntent);
                }
            });
        }else{
            holder.wesitell.setVisibility(View.GONE);
        }
        // The four branches cover every combination of empty and non-empty times. With both empty
        // the container is hidden. With only an opening time of 9:00, the closing view is hidden
        // and the row reads "Opening time: 9:00".
        if (categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")){
            holder.timell.setVisibility(View.GONE);
        }else if (categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && !categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")){
            holder.openingtime.setVisibility(View.GONE);
            holder.timell.setVisibility(View.VISIBLE);
            holder.closingtime.setVisibility(View.VISIBLE);
            holder.closingtime.setText("Closing time: "+categoryDetailModelArrayList.get(position).getClosingtime());
        }else if (!categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")){
            holder.closingtime.setVisibility(View.GONE);
            holder.timell.setVisibility(View.VISIBLE);
            holder.openingtime.setVisibility(View.VISIBLE);
            holder.openingtime.setText("Opening time: "+categoryDetailModelArrayList.get(position).getOpeningtime());
        }else if (!categoryDetailModelArrayList.get(position).getOpeningtime().equalsIgnoreCase("") && !categoryDetailModelArrayList.get(position).getClosingtime().equalsIgnoreCase("")){
            holder.closingtime.setVisibility(View.VISIBLE);
            holder.timell.setVisibility(View.VISIBLE);
            holder.openingtime.setVisibility(View.VISIBLE);
            holder.openingtime.setText("Opening time: "+categoryDetailModelArrayList.get(position).getOpeningtime());
            holder.closingtime.setText("Closing time: "+categoryDetailModelArrayList.get(position).getClosingtime());
        }
    }

    @Override
    public int getItemCount() {
        return categoryDetailModelArrayList.size();
    }
    /**
     * Notifies only the new range. With 10 rows and 5 new entries, positions 10 to 14 are reported
     * as inserted; an empty list reports a range of 0.
     */
    public void add(ArrayList<CategoryDetailModel> catList) {
        int oldItemCount = categoryDetailModelArrayList.size();
        categoryDetailModelArrayList.addAll(catList);
        notifyItemRangeInserted(oldItemCount, catList.size());
    }

    /**
     * Looks up each child view of category_detail_row_item once per row view, so that rebinding a
     * reused row does no further lookups.
     */
    class CatViewHolder extends RecyclerView.ViewHolder {
        ImageView catimage, arrowiv, detailiv;
        TextViewRegular person_name, person_age, firstname, categorynametvr, secondname, address,wesite,closingtime,openingtime;
        RelativeLayout dropdownrl, arroerl, opendetailrl, mainLL;
        LinearLayout callll,wesitell,timell;
        RelativeLayout withoutclickrl;
        RatingBar ratingBar;
        ProgressBar progress;
        ScrollView childScroll;

        CatViewHolder(View view) {
            super(view);
            catimage = view.findViewById(R.id.catimage);
            person_name = view.findViewById(R.id.person_name);
            person_age = view.findViewById(R.id.person_age);
            mainLL = view.findViewById(R.id.mainLL);
            opendetailrl = view.findViewById(R.id.opendetailrl);
            arrowiv = view.findViewById(R.id.arrowiv);
            withoutclickrl = view.findViewById(R.id.withoutclickrl);
            firstname = view.findViewById(R.id.firstname);
            secondname = view.findViewById(R.id.secondname);
            address = view.findViewById(R.id.address);
            dropdownrl = view.findViewById(R.id.dropdownrl);
            arroerl = view.findViewById(R.id.arroerl);
            callll = view.findViewById(R.id.callll);
            ratingBar = view.findViewById(R.id.ratingBar);
            categorynametvr = view.findViewById(R.id.categorynametvr);
            progress = view.findViewById(R.id.progress);
            detailiv = view.findViewById(R.id.detailiv);
            childScroll = view.findViewById(R.id.childScroll);
            wesite = view.findViewById(R.id.wesite);
            wesitell = view.findViewById(R.id.wesitell);
            closingtime = view.findViewById(R.id.closingtime);
            openingtime = view.findViewById(R.id.openingtime);
            timell = view.findViewById(R.id.timell);
        }
    }
    /**
     * Used for both the success and failure replies. It only shows the server's message and
     * dismisses on OK.
     */
    private void showSuccessAlert(String message) {
        new AlertDialog.Builder(context).setTitle("Submit Review")
                .setMessage(message).setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
    /**
     * On OK, records "CategoryDetail" in Constant.LoginScreen and opens LoginActivity with the
     * category id and name as "cid" and "cname", then finishes the current screen. The context
     * must be an Activity for that cast.
     */
    private void showAlert(String message,String CatId) {
        new AlertDialog.Builder(context).setTitle("Submit Review")
                .setMessage(message).setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Constant.LoginScreen = "CategoryDetail";
                        context.startActivity(new Intent(context, LoginActivity.class).putExtra("cid",CatId).putExtra("cname",CatNAme));
                        ((Activity) context).finish();
                    }
                }).create().show();
    }
    /**
     * Builds the form for the "add_record_rating" API from the entry id, the stored email
     * (Constant.notAvailable if none) and the rating string, and posts it to Constant.Add_rating.
     * The anonymous subclass hooks into CallWebService's start and result callbacks.
     */
    private void CallRatingService(final CatViewHolder holder, String RecordId, String rate) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("API", "add_record_rating");
        parameters.put("record_id", RecordId);
        parameters.put("var_email", SharedPrefs.getSharedPref().getString("var_email", Constant.notAvailable));
        parameters.put("var_rating", rate);
        try {
            new CallWebService("POST", Constant.Add_rating, parameters) {

                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                    // The progress bar belongs to the row that was rated, captured as holder.
                    holder.progress.setVisibility(View.VISIBLE);

                }

                @Override
                public void OnGettingResult(JSONObject result)
                        throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(result);

                    // Only a non-null result hides the progress bar and shows the server's
                    // message; the "success" flag does not change what is shown.
                    if (result != null) {
                        holder.progress.setVisibility(View.GONE);
                        if (result.optString("success").equalsIgnoreCase("1")) {
                            showSuccessAlert(result.optString("message"));
                        }else{
                            showSuccessAlert(result.optString("message"));
                        }
                    }
                }

            };
        } catch (MethodNotDefinedException e) {
            // A MethodNotDefinedException raised while building the request is only printed, so no
            // dialog appears.
            e.printStackTrace();
        }
    }
}
