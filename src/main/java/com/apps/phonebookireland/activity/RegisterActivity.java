/*
 * Shows the sign-up form, checks every field locally in a fixed order, and posts the details to
 * the add-user service only when all checks pass. On a successful reply it stores the returned
 * user fields in SharedPrefs, shows the server's message and opens LoginActivity, so the user
 * signs in after registering. Otherwise the server's message or a generic error is shown and the
 * form stays open.
 */
package com.apps.phonebookireland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.MethodNotDefinedException;
import com.apps.phonebookireland.utils.SharedPrefs;
import com.apps.phonebookireland.utils.Validations;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    LinearLayout signupll;
    EditText usernameet, emailet, phoneet,passet,confirmpasset;
    Validations validations;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);

     // init also wires the click listener, once all view fields are set.
     init();

    }

    private void allclick() {

        signupll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validations=new Validations();
                // The ten nested checks stop at the first failure and show its toast. For example,
                // a valid name and email with a blank phone shows enterphoneno, and neither
                // password field is examined.
                if(!validations.isEmpty(usernameet))
                {
                    if(!validations.isEmpty(emailet))
                    {
                        if(validations.isEmail(emailet))
                        {

                            if(!validations.isEmpty(phoneet))
                            {
                                if(validations.isValidPhoneNumber(phoneet))
                                {
                                    if(!validations.isEmpty(passet))
                                    {
                                        if(validations.isValidPassword(passet))
                                        {
                                            if(!validations.isEmpty(confirmpasset))
                                            {
                                                if(validations.isValidPassword(confirmpasset))
                                                {
                                                    // Both passwords have already passed the format
                                                    // check on their own; this last check requires them
                                                    // to match before anything is sent.
                                                    if(validations.isSamePassword(passet,confirmpasset))
                                                    {
                                                        CallRegisterWebService("W");
                                                    }
                                                    else
                                                    {
                                                        new MakeToast(getString(R.string.same));
                                                    }
                                                }
                                                else
                                                {
                                                    new MakeToast(getString(R.string.entervalidpass));
                                                }
                                            }
                                            else
                                            {
                                                new MakeToast(getString(R.string.enterconfirmpassword));
                                            }

                                        }
                                        else
                                        {
                                            new MakeToast(getString(R.string.entervalidpass));
                                        }
                                    }
                                    else
                                    {
                                        new MakeToast(getString(R.string.enterpassword));
                                    }
                                }
                                else
                                {
                                    new MakeToast(getString(R.string.entervalidphoneno));
                                }
                            }
                            else
                            {
                                new MakeToast(getString(R.string.enterphoneno));
                            }

                        }
                        else
                        {
                            new MakeToast(getString(R.string.validemail));
                        }

                    }
                    else
                    {
                        new MakeToast(getString(R.string.enteremail));
                    }

                }
                else
                {
                    new MakeToast(getString(R.string.enterfullname));
                }

            }
        });

    }

    private void init() {
        usernameet=findViewById(R.id.usernameet);
        emailet=findViewById(R.id.emailet);
        phoneet=findViewById(R.id.phoneet);
        passet=findViewById(R.id.passet);
        confirmpasset=findViewById(R.id.confirmpasset);
        signupll=findViewById(R.id.signupll);
        // Called after every findViewById so that signupll is not null when its listener is set.
        allclick();

    }

    /**
     * The only caller passes "W", which is sent as logintype alongside the form fields.
     */
    public void CallRegisterWebService( String cgtype) {

        HashMap<String, String> param = new HashMap();
        param.put("API", "insert");
        param.put("var_email", emailet.getText().toString());
        param.put("var_username", usernameet.getText().toString());
        param.put("var_password", passet.getText().toString());
        // The confirmation password is sent along with the password as var_rpassword.
        param.put("var_rpassword",confirmpasset.getText().toString());
        param.put("var_phone", phoneet.getText().toString());
        param.put("logintype", cgtype);

        try {
            new CallWebService("POST", Constant.Add_user, param) {

                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                }

                @Override
                public void OnGettingResult(JSONObject resultObj) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(resultObj);
                    if (resultObj != null) {
                        // Success is the string "1" in success. Every userdata field is read with
                        // optString, so missing values are stored as empty strings.
                        if (resultObj.optString("success").equalsIgnoreCase("1")) {
                            JSONObject jobj = resultObj.optJSONObject("userdata");
                            SharedPrefs.getSharedPref().edit().putString("int_glcode", jobj.optString("int_glcode")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_phone", jobj.optString("var_phone")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_email", jobj.optString("var_email")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_username", jobj.optString("var_username")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_registertype", jobj.optString("var_registertype")).apply();
                            SharedPrefs.getSharedPref().edit().putString("chr_logintype", jobj.optString("chr_logintype")).apply();

                            // The server's message is shown on success as well as on failure.
                            new MakeToast(resultObj.optString("message"));

                            // LoginActivity is started without cid or cname extras, so after
                            // signing in there the user goes to the category list. finish removes
                            // this form from the back stack.
                            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
                            finish();


                        } else {
                            new MakeToast(resultObj.optString("message"));
                        }
                    } else {
                        new MakeToast("we could not fulfill your request due to server issue plz try after some time");
                    }
                }
            };
        } catch (MethodNotDefinedException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's name to the app-wide tracker each time it resumes.
        PhoneBookApp.getInstance().trackScreenView("RegisterActivity");

    }
}
