/*
 * Runs a forgot-password flow in a dialog. The user enters an email, it is posted to the
 * forgot-password endpoint, and on success the dialog swaps its form panel for a success panel
 * showing the server's message. showforgetdialogue must run before submitemail, because
 * submitemail reads emailet and its callback uses the panels looked up there.
 */
package com.apps.phonebookireland.dialogue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.apps.phonebookireland.R;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.MethodNotDefinedException;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.apps.phonebookireland.utils.Validations;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordCustomeDialogue {

    Context context;
    Dialog dialog;

    public ForgetPasswordCustomeDialogue(Context context) {
        this.context = context;
    }

    EditText emailet;
    Button dialog_send_email, ok;
    /**
     * These are two panels of one layout. Success only changes their visibility, so the dialog is
     * never rebuilt.
     */
    LinearLayout forgetLL, successLL;
    TextViewRegular successmessage;

    public void showforgetdialogue() {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.forget_dialogue);
        dialog.setCancelable(true);

        emailet = dialog.findViewById(R.id.emailet);

        dialog_send_email = dialog.findViewById(R.id.dialog_send_email);
        ok = dialog.findViewById(R.id.ok);

        forgetLL = dialog.findViewById(R.id.forgetLL);
        successLL = dialog.findViewById(R.id.successLL);

        successmessage = dialog.findViewById(R.id.successmessage);


        dialog_send_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input shows a validation toast and sends no request.
                if (new Validations().isEmpty(emailet)) {
                    new MakeToast(R.string.validEmail);
                } else {
                    submitemail();
                }
            }
        });


        // A successful reply does not dismiss the dialog, so this button or a cancel is what
        // closes it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void submitemail() {
        HashMap<String, String> name_value_pairs = new HashMap<>();
        name_value_pairs.put("API", "forgot_password");
        name_value_pairs.put("var_email", emailet.getText().toString());

        // It is not cancelable, so the user cannot close it while the request is in flight. It is
        // shown in OnStartingService and hidden when a reply arrives.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.pleaseWait));
        progressDialog.setCancelable(false);
        try {
            new CallWebService("POST", Constant.Forgot_password, name_value_pairs) {

                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                    progressDialog.show();
                }

                @Override
                public void OnGettingResult(JSONObject json) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(json);
                    progressDialog.hide();
                    if (json != null) {
                        // getString throws JSONException when success or message is missing.
                        // OnGettingResult passes that exception on rather than showing a toast.
                        if (json.getString("success").equalsIgnoreCase("1")) {
                            forgetLL.setVisibility(View.GONE);
                            successLL.setVisibility(View.VISIBLE);
                            successmessage.setText(json.getString("message"));
                        } else {
                            new MakeToast(json.getString("message"));
                        }
                    } else {
                        // A null reply gets this fixed message and leaves the form visible for
                        // another try.
                        new MakeToast("Sorry we can not change your password due to some technical issue please try after some time");
                    }
                }

                // Both connection overrides only call super, so connection handling is whatever
                // CallWebService does by default.
                @Override
                public void InternetConnectionAvailable() {
                    super.InternetConnectionAvailable();
                }

                @Override
                public void InternetConnectionNotAvailable() {
                    super.InternetConnectionNotAvailable();
                }
            };
        } catch (MethodNotDefinedException e) {
            e.printStackTrace();
        }
    }
}
