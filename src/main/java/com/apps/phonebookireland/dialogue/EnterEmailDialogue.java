/*
 * Shows a dialog that collects an email and posts it, together with a given rating and record id,
 * to the rating endpoint. It then closes the dialog and shows an alert with the server's message.
 * The constructor stores the rating and id, and showemaildialogue builds the dialog and wires its
 * button. On each click, the connection is checked before CallRatingService sends the request.
 */
package com.apps.phonebookireland.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.apps.phonebookireland.R;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.MethodNotDefinedException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterEmailDialogue {

    Dialog dialog;

    Context context;
    EditText edtEmail;
    Button dialog_send_email;
    /**
     * These are sent as given, as var_rating and record_id.
     */
    String RatingValue, RId;
    public EnterEmailDialogue(Context context, String ratingValue, String rId) {
        this.context = context;
        RatingValue = ratingValue;
        RId = rId;
    }

    public void showemaildialogue() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.enter_email_dialogue);
        dialog.setCancelable(true);
        dialog.setTitle("Submit Review");

        edtEmail = dialog.findViewById(R.id.edtEmail);

        dialog_send_email = dialog.findViewById(R.id.dialog_send_email);

        dialog_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the dialog stays open with the typed email so the user can press
                // the button again.
                if (CallWebService.isNetConnectionAvailable())
                    CallRatingService();
                else
                    new MakeToast("Please Check Internet Connection");
            }
        });
        dialog.show();
    }

    private void CallRatingService() {

        // The email is read when the button is pressed, not when the dialog opens.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("API", "add_record_rating");
        map.put("record_id", RId);
        map.put("var_email", edtEmail.getText().toString());
        map.put("var_rating", RatingValue);

        try {
            new CallWebService("POST", Constant.Add_rating, map) {
                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                }

                @Override
                public void OnGettingResult(JSONObject json) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(json);
                    // A null reply leaves the dialog open. optString returns an empty string for a
                    // missing success key, so that case goes to the else branch. Both branches
                    // dismiss the dialog and show the server's message.
                    if (json != null) {
                        if (json.optString("success").equalsIgnoreCase("1")) {
                            dialog.dismiss();
                            showSuccessAlert(json.optString("message"));
                        } else {
                            dialog.dismiss();
                            showSuccessAlert(json.optString("message"));
                        }
                    }

                }
            };
        } catch (MethodNotDefinedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Used for both success and failure replies, and its single button only closes the alert.
     */
    private void showSuccessAlert(String message) {
        AlertDialog alert = new AlertDialog.Builder(context)
                .setTitle("Submit Review")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        alert.show();
    }
}
