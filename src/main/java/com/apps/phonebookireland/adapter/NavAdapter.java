/*
 * Fills the navigation drawer's list from NavModel entries and turns a tap on a row into
 * navigation. Each row shows the entry's icon and title. Its click handler chooses an action by
 * comparing the shown title, ignoring case, with fixed labels. Login, Profile, Contact Us and
 * About Us close the drawer, start their activity and finish the current one, while Logout first
 * asks for confirmation. The context must be an Activity, because those paths cast it in order to
 * finish it.
 */
package com.apps.phonebookireland.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.phonebookireland.R;
import com.apps.phonebookireland.activity.AboutUsActivity;
import com.apps.phonebookireland.activity.ContactUsActivity;
import com.apps.phonebookireland.activity.LoginActivity;
import com.apps.phonebookireland.activity.ProfileActivity;
import com.apps.phonebookireland.models.NavModel;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.SharedPrefs;
import com.apps.phonebookireland.utils.TextViewRegular;

import java.util.ArrayList;

public class NavAdapter extends ArrayAdapter<String> {
    View view;
    ArrayList<NavModel> navModels = new ArrayList<NavModel>();
    Context context;
    DrawerLayout drawer_layout;

    /**
     * The superclass is given no items, so the row count comes only from the getCount override
     * below.
     */
    public NavAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<NavModel> navModelArrayList , DrawerLayout drawerLayout) {
        super(context, resource);
        this.context = context;
        this.navModels = navModelArrayList;
        drawer_layout = drawerLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rowitem_nav, parent, false);
        ImageView iv = view.findViewById(R.id.ivNav);
        LinearLayout ll = view.findViewById(R.id.llnavMain);
        final TextViewRegular tvr = view.findViewById(R.id.tvrNav);
        iv.setImageResource(navModels.get(position).getImg());
        tvr.setText(navModels.get(position).getTitle());
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Titles that match none of these labels do nothing when tapped. Login sets
                // Constant.LoginScreen to "N" before leaving.
                if (tvr.getText().toString().equalsIgnoreCase("Login")){
                    Constant.LoginScreen = "N";
                    drawer_layout.closeDrawers();
                    context.startActivity(new Intent(context, LoginActivity.class));
                    ((Activity) context).finish();
                }else if (tvr.getText().toString().equalsIgnoreCase("Logout")){
                    showAlert("Are you Sure you want to logout");
                }else if (tvr.getText().toString().equalsIgnoreCase("Profile")){
                    drawer_layout.closeDrawers();
                    context.startActivity(new Intent(context, ProfileActivity.class));
                    ((Activity) context).finish();
                }else if (tvr.getText().toString().equalsIgnoreCase("Contact Us")){
                    drawer_layout.closeDrawers();
                    context.startActivity(new Intent(context, ContactUsActivity.class));
                    ((Activity) context).finish();
                }else if (tvr.getText().toString().equalsIgnoreCase("About Us")){
                    drawer_layout.closeDrawers();
                    context.startActivity(new Intent(context, AboutUsActivity.class));
                    ((Activity) context).finish();
                }

            }
        });
        return view;
    }
    /**
     * Without this override the count would come from ArrayAdapter's empty item list, and the
     * drawer would show no rows.
     */
    @Override
    public int getCount() {
        return navModels.size();
    }
    /**
     * On confirm, removes the login code, image and username from shared preferences and opens
     * LoginActivity. Once "int_glcode" is gone, CategoryDetailAdapter treats the user as logged
     * out and asks them to log in before rating.
     */
    private void showAlert(String message) {
        new AlertDialog.Builder(context).setTitle("Logout?")
                .setMessage(message).setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        Constant.LoginScreen = "N";
                        SharedPrefs.getSharedPref().edit().remove("int_glcode").apply();
                        SharedPrefs.getSharedPref().edit().remove("var_image").apply();
                        SharedPrefs.getSharedPref().edit().remove("var_username").apply();
                        context.startActivity(new Intent(context, LoginActivity.class));
                        ((Activity) context).finish();
                    }
                }).create().show();
    }
}
