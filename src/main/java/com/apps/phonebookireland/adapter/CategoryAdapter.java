/*
 * A RecyclerView adapter that shows each category as a row with an image, a name and a count of
 * its records. Tapping a row opens CategoryDetailActivity with the category's id and name. The
 * adapter keeps the list it is given and reads it by position, and add appends to that list and
 * announces only the newly inserted range. The Context used for clicks is captured when a view
 * holder is created, which always happens before any binding.
 */
package com.apps.phonebookireland.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.phonebookireland.R;
import com.apps.phonebookireland.activity.CategoryDetailActivity;
import com.apps.phonebookireland.models.CategoryModel;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CatViewHolder> {
    private Context context;
    private ArrayList<CategoryModel> categoryModelArrayList;

    /**
     * Keeps the caller's list itself, so changes the caller makes to it show up here.
     */
    public CategoryAdapter(ArrayList<CategoryModel> feeds) {
        categoryModelArrayList = feeds;
    }

    @Override
    @NonNull
    public CatViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured for later use by the click listener in onBindViewHolder.
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attachToRoot false gives the row its layout params, while the
        // RecyclerView itself attaches the row.
        View v = inflater.inflate(R.layout.category_row_item, parent, false);
        return new CatViewHolder(v);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull CatViewHolder holder,  @SuppressLint("RecyclerView") final int position) {
        //populate the views

        ImageLoader.getInstance().displayImage(categoryModelArrayList.get(position).getCimage(), holder.catimage, new ImageLoadingListener() {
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
        // The image request above runs asynchronously, while the name and the count text are set
        // straight away.
        holder.person_name.setText(categoryModelArrayList.get(position).getCname());
        // The count is shown as text, for example 12 becomes "12 Numbers".
        holder.person_age.setText(categoryModelArrayList.get(position).getTot_records() + " Numbers");
        // The position is fixed at bind time. Because add only appends, the positions of rows
        // already shown stay correct.
        holder.mainLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, CategoryDetailActivity.class)
                        .putExtra("cid",categoryModelArrayList.get(position).getCid())
                        .putExtra("cname", categoryModelArrayList.get(position).getCname()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryModelArrayList.size();
    }


    public void add(ArrayList<CategoryModel> itemsToAdd) {
        // For example, with 10 items, adding 5 notifies an insertion at positions 10 to 14, so
        // existing rows are not rebound.
        int oldItemCount = categoryModelArrayList.size();
        categoryModelArrayList.addAll(itemsToAdd);
        notifyItemRangeInserted(oldItemCount, itemsToAdd.size());
    }

    /**
     * Looks up the row's views once per inflated row, so binding reuses them instead of searching
     * again.
     */
    class CatViewHolder extends RecyclerView.ViewHolder {

        ImageView catimage;
        TextViewRegular person_name, person_age;
        LinearLayout mainLL;

        CatViewHolder(View itemView) {
            super(itemView);

            catimage = itemView.findViewById(R.id.catimage);
            person_name = itemView.findViewById(R.id.person_name);
            person_age = itemView.findViewById(R.id.person_age);
            mainLL = itemView.findViewById(R.id.mainLL);
        }
    }


}
