/*
 * Runs the sign-in screen, which offers three ways in: email and password checked locally and then
 * posted to the login service, Facebook login followed by a Graph "me" request, and Google Sign-In
 * returned through onActivityResult. The Facebook and Google paths both end in
 * CallExternalLoginWebService. On a successful reply, every path stores the returned user fields
 * in SharedPrefs and calls openNextScreen, which uses the category id and name read from the
 * launching intent in onCreate. onCreate must build the Google client and register the Facebook
 * callback before the buttons are wired, because the click handlers and onActivityResult use both
 * objects.
 */
package com.apps.phonebookireland.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.dialogue.ForgetPasswordCustomeDialogue;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.MethodNotDefinedException;
import com.apps.phonebookireland.utils.SharedPrefs;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.apps.phonebookireland.utils.Validations;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    EditText emailet, passet;
    LinearLayout Loginll, skipll;
    TextViewRegular signuptvr, forgettvr;
    CallbackManager callbackManager;
    ImageView login_Facebook, ivGoogle;
    /**
     * Category id and name handed in by the launching intent; they stay null when the intent has
     * no extras, and openNextScreen reads CatId to decide where to go after login.
     */
    String CatName, CatId;
    Validations validations;
    //For GMAIL Sign In
    private static final int RC_SIGN_IN = 7;
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Extras are only present when a screen passes a category along; otherwise both fields
        // keep their null default.
        if (getIntent().getExtras() != null) {
            CatId = getIntent().getStringExtra("cid");
            CatName = getIntent().getStringExtra("cname");
        }

        //FOR GOOGLE+
// Configure sign-in to request the user's ID, email address, and basic
// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
// Build a GoogleApiClient with access to the Google Sign-In API and the
// options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // Generates SHA-1 Key Hash for Fb Login
        try {
            // Logs a Base64 SHA-1 digest of each signing certificate of this package, the key hash
            // the Facebook login setup asks for. Both failures are caught and ignored, so the
            // screen still opens.
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.apps.phonebookireland",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // For Facebook login
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // This manager must receive every activity result, which onActivityResult forwards, or the
        // Facebook login never reaches the callback below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {

                        // The dialog cannot be cancelled, so the user waits until the Graph
                        // request completes and the dialog is dismissed at the end of onCompleted.
                        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
                        pd.setMessage("Please wait");
                        pd.setCancelable(false);
                        pd.show();
                        // Exchanges the new access token for profile fields. The reply arrives
                        // asynchronously in onCompleted, and the external login call happens only
                        // from there.
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject me, GraphResponse response) {
                                        if (me != null) {
                                            try {
                                                String fbid, femail, fname, pic;
                                                fbid = me.getString("id");
                                                // getString throws JSONException when a key is
                                                // absent, for example when the account shares no
                                                // email. The catch below then shows the sign-up
                                                // suggestion instead of logging in.
                                                femail = me.getString("email");
                                                fname = me.getString("name");
                                                // The profile picture address is built from the
                                                // Facebook id; for id 42 it becomes the graph host
                                                // followed by /42/picture?type=large.
                                                pic = "https://graph.facebook.com/" + fbid + "/picture?type=large";
                                                Log.d("fbdatas", fbid + " " + fname + " " + femail + "++++++" + pic);
                                                // The picture is stored before the server call,
                                                // because the external login reply handler does not
                                                // overwrite var_image.
                                                SharedPrefs.getSharedPref().edit().putString("var_image", pic).apply();
                                                CallExternalLoginWebService(fname, femail, "F", pic);

                                            } catch (org.json.JSONException e) {
                                                e.printStackTrace();
                                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                                builder.setMessage("We are unable to get sufficient information from your facebook account. Please try using New user SIgnUp");
                                                builder.setCancelable(true);
                                                builder.show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "null", Toast.LENGTH_SHORT).show();
                                        }
                                        // Runs after every branch, so the dialog closes on
                                        // success, on a parse failure or on a null object. It does
                                        // not wait for the external login request to finish.
                                        pd.dismiss();
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // birthday is requested here, but only id, name and email are read from
                        // the reply.
                        parameters.putString("fields", "id,name,email,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }


                    @Override
                    public void onCancel() {
                        Log.e("======", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("======", "onError");
                    }

                });

        // init must run before allclick, since allclick sets listeners on the views that init
        // looks up.
        init();
        allclick();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //FOR GMAIL Login+
        super.onActivityResult(requestCode, resultCode, data); // For facebook
        // Passed every result regardless of request code; the Facebook SDK ignores codes that are
        // not its own.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Only requestCode 7 is treated as a Google result; any other code, such as
            // Facebook's, skips this branch.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    //FOR GOOGLE
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("handleSignInResult:", String.valueOf(result.isSuccess()));
        // A failed or cancelled Google sign-in is only logged, and the user stays on this screen.
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("display name: ", String.valueOf(acct.getDisplayName()));
            acct.getId();
            String familyname = acct.getFamilyName();
            String firstname = acct.getGivenName();
            String displayname = acct.getDisplayName();
            String email = acct.getEmail();
            String gpImage = String.valueOf(acct.getPhotoUrl());
            // String.valueOf turns a missing photo URL into "null"
            if (gpImage.equalsIgnoreCase("null")) {
                gpImage = "";
            }
            // Stores the photo address, or an empty string when the account has none, before the
            // server call, for the same reason as the Facebook path.
            SharedPrefs.getSharedPref().edit().putString("var_image", gpImage).apply();
            Log.e("handleSignInResult", "Name: " + familyname + " " + firstname + " " + displayname + ", email: " + email + "image" + gpImage);
            // The type code "G" marks a Google login, as "F" marks Facebook, in the chr_logintype
            // parameter.
            CallExternalLoginWebService(displayname, email, "G", gpImage);
        }
    }

    private void allclick() {

        Loginll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validations = new Validations();
                // Checks run in a fixed order and the first failure shows its toast and stops. For
                // example, a well-formed email with an empty password shows enterpassword, and the
                // server is never called.
                if (!validations.isEmpty(emailet)) {
                    if (validations.isEmail(emailet)) {
                        if (!validations.isEmpty(passet)) {
                            if (validations.isValidPassword(passet)) {
                                CallLoginWebService();

                            } else {
                                new MakeToast(getString(R.string.entervalidpass));
                            }

                        } else {
                            new MakeToast(getString(R.string.enterpassword));
                        }

                    } else {
                        new MakeToast(getString(R.string.validemail));
                    }
                } else {
                    new MakeToast(getString(R.string.enteremail));
                }
            }
        });

        signuptvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                finish();
            }
        });

        skipll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() on this editor wipes every stored key, not just int_glcode, so a skipped
                // login leaves no user data. The separate edit after it then sets the default
                // picture.
                SharedPrefs.getSharedPref().edit().remove("int_glcode").clear().apply();
                SharedPrefs.getSharedPref().edit().putString("var_image", "http://media.example/phonebook/uploads/no-image.png").apply();
                startActivity(new Intent(LoginActivity.this, CategoryScreen.class));
                finish();
            }
        });

        //GMAIL LOGIN+
        ivGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out first drops the account chosen last time, so each tap shows the
                // account picker again instead of silently reusing it.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        });

        //FACEBOOK LOGIN
        login_Facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //For Facebook login
                LoginManager.getInstance().logOut();
                // WEB_ONLY makes the SDK use its web login dialog rather than an installed
                // Facebook app. logOut just before clears any earlier session so the permission
                // request starts fresh.
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this,
                        Arrays.asList("public_profile", "email", "user_friends", "user_birthday"));
            }
        });

        forgettvr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ForgetPasswordCustomeDialogue(LoginActivity.this).showforgetdialogue();
            }
        });

    }

    private void init() {
        emailet = findViewById(R.id.emailet);
        passet = findViewById(R.id.passet);
        Loginll = findViewById(R.id.Loginll);
        skipll = findViewById(R.id.skipll);
        signuptvr = findViewById(R.id.signuptvr);
        forgettvr = findViewById(R.id.forgettvr);
        login_Facebook = findViewById(R.id.login_Facebook);
        ivGoogle = findViewById(R.id.ivGoogle);
    }

    /**
     * Posts the typed email and password with API set to login_process. The anonymous
     * CallWebService subclass receives the reply object in OnGettingResult.
     */
    public void CallLoginWebService() {
        HashMap<String, String> param = new HashMap();
        param.put("API", "login_process");
        param.put("var_email", emailet.getText().toString());
        param.put("var_password", passet.getText().toString());

        try {
            new CallWebService("POST", Constant.User_login, param) {

                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                }

                @Override
                public void OnGettingResult(JSONObject resultObj) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(resultObj);
                    if (resultObj != null) {
                        // The server signals success with the string "1" in success; any other
                        // value shows the server's message and leaves the user on this screen.
                        if (resultObj.optString("success").equalsIgnoreCase("1")) {
                            JSONObject jobj = resultObj.optJSONObject("userdata");
                            // Each key is written with its own editor and apply. Values come from
                            // optString, so a field missing in userdata is stored as an empty
                            // string.
                            SharedPrefs.getSharedPref().edit().putString("int_glcode", jobj.optString("int_glcode")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_phone", jobj.optString("var_phone")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_email", jobj.optString("var_email")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_username", jobj.optString("var_username")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_registertype", jobj.optString("var_registertype")).apply();
                            SharedPrefs.getSharedPref().edit().putString("chr_logintype", jobj.optString("chr_logintype")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_image", jobj.optString("var_image")).apply();
                            // The password is not kept on the device; one stored by an earlier login is removed.
                            SharedPrefs.getSharedPref().edit().remove("Password").apply();
                            // The next screen is started before finish, so this activity leaves
                            // the back stack once the next one is on its way.
                            openNextScreen();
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

    /**
     * Shared by the Facebook and Google paths. username, email and image come from the provider
     * profile, and cgtype is the one-letter provider code.
     */
    public void CallExternalLoginWebService(String username, String email, String cgtype, String image) {
        HashMap<String, String> param = new HashMap();
        param.put("API", "user_login_external");
        param.put("var_email", email);
        param.put("var_username", username);
        param.put("chr_logintype", cgtype);
        // var_image is always sent empty; the provider picture address travels in var_image_url.
        param.put("var_image", "");
        param.put("var_image_url", image);
        Log.d("+++++param", "++++" + param.toString());

        try {
            new CallWebService("POST", Constant.User_login_external, param) {

                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                }

                @Override
                public void OnGettingResult(JSONObject resultObj) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(resultObj);
                    if (resultObj != null) {
                        Log.d("+++++param", "++++" + resultObj.toString());
                        // Unlike the password login, success here stores neither var_phone nor
                        // var_image, so the picture saved before the call is kept.
                        if (resultObj.optString("success").equalsIgnoreCase("1")) {
                            JSONObject jobj = resultObj.optJSONObject("userdata");
                            SharedPrefs.getSharedPref().edit().putString("int_glcode", jobj.optString("int_glcode")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_email", jobj.optString("var_email")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_username", jobj.optString("var_username")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_registertype", jobj.optString("var_registertype")).apply();
                            SharedPrefs.getSharedPref().edit().putString("chr_logintype", jobj.optString("chr_logintype")).apply();

                            openNextScreen();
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

    // A login asked for by the rating prompt, which hands on its category, returns to that
    // category; any other opens the categories.
    private void openNextScreen() {
        // With LoginScreen equal to "CategoryDetail" and the activity launched with cid "12", the
        // user returns to the detail screen for category 12 with its name. With no extras, CatId
        // is null and the category list opens, whatever LoginScreen holds.
        if ("CategoryDetail".equals(Constant.LoginScreen) && CatId != null) {
            startActivity(new Intent(LoginActivity.this, CategoryDetailActivity.class).putExtra("cid", CatId).putExtra("cname", CatName));
        } else {
            startActivity(new Intent(LoginActivity.this, CategoryScreen.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen's name to the app-wide tracker every time the activity comes to the
        // front.
        PhoneBookApp.getInstance().trackScreenView("LoginActivity");
    }

    /**
     * enableAutoManage in onCreate registers this activity as the failure listener, which is why
     * the interface is implemented. The body does nothing with the failure.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
