/*
 * Shows and edits the signed-in user's profile. On creation it binds the views, shapes the form by
 * the stored registration type, and fetches the current profile to fill the fields and load the
 * avatar into a circular view and a blurred background. The user can pick a new picture from the
 * camera or the gallery; after permission checks, the chosen file is previewed through
 * FeaturesProfile and its path is kept in mediaPath. The save button validates the form, then
 * sends either a Retrofit multipart request carrying the image (uploadFile) or a plain form post
 * (UpdateProfile). Both save paths write the returned user data into SharedPrefs, whose keys
 * var_image, var_phone and var_registertype are the state shared by all these steps, then reload
 * the images and move on to CategoryScreen.
 */
package com.apps.phonebookireland.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.apps.phonebookireland.PhoneBookApp;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.utils.CallWebService;
import com.apps.phonebookireland.utils.Constant;
import com.apps.phonebookireland.utils.FeaturesProfile;
import com.apps.phonebookireland.utils.MakeToast;
import com.apps.phonebookireland.utils.MethodNotDefinedException;
import com.apps.phonebookireland.utils.SharedPrefs;
import com.apps.phonebookireland.utils.TextViewRegular;
import com.apps.phonebookireland.utils.Validations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.jackandphantom.blurimage.BlurImage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Full-name input. It must not be empty for a save to proceed, and both save paths send its
     * text as var_username.
     */
    EditText edtName;

    CircleImageView profileUserIv;
    /**
     * The save button checks edtemail for emptiness and email format. edtphone is the phone field
     * it requires when isvisibel is false.
     */
    TextViewRegular editprofileUsernametvr, edtemail, edtphone;
    ImageView mainiv;
    /**
     * Both save paths send the password fields as old_password and new_password. edtphone2 is the
     * phone field used for accounts whose stored register type is "external".
     */
    EditText newpasset, oldPasset, edtphone2;
    ProgressBar progress;
    ImageLoader imageLoader;
    ImageView editprofilerightiv, rightiv, ivback, editprofileUploadiv;
    /**
     * Rows holding the password inputs; init hides them for external accounts.
     */
    LinearLayout oldpassll, newpass;
    /**
     * Local path of the picture to upload. It is set only inside the FeaturesProfile setBitmap
     * callbacks, and uploadFile builds its file part from it.
     */
    String mediaPath = "";

    /**
     * When true, the save button sends the multipart upload instead of the form-only update. It
     * starts false and is only ever set to true in this class.
     */
    boolean isImageSelected = false;
    /**
     * Set in init: true for "external" accounts, which makes the save button require edtphone2
     * instead of edtphone.
     */
    boolean isvisibel=false;

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result. They
     * are separate from the permission request codes 123 and 789.
     */
    private static final int CAMERA_REQUEST = 1234;
    private static final int GALLARY_REQUEST = 4321;

    /**
     * Uri of the selected picture. For camera results, the path passed to FeaturesProfile and
     * stored in mediaPath is taken from it.
     */
    private Uri picUri;
    /**
     * path holds the gallery file path resolved in onActivityResult. mCurrentPhotoPath holds the
     * camera output as a "file:" URI string, built by createImageFile and parsed back after
     * capture on Android N and later.
     */
    String path,mCurrentPhotoPath;

    /**
     * Gallery file whose size is checked in onActivityResult. uploadFile uses its own local File
     * built from mediaPath instead.
     */
    File file;

    String imageurl;

    /**
     * The layout must be set before init, because init looks up every view and may then start the
     * profile request that writes into them. allclick in turn attaches listeners to the views init
     * bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        init();
        allclick();

    }

    /**
     * The circular avatar and the upload icon both open the same photo-source dialog. The check
     * icon validates and saves, and the back icon returns to CategoryScreen.
     */
    private void allclick() {
        profileUserIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen item is recognised by comparing its text, so renaming an entry also
                // requires changing the matching equals check in the click handler below.
                final CharSequence[] items = {"Take Photo", "Choose from Library",
                        "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            // Runtime permissions exist from Android M (API 23). Below it the
                            // install-time grants are enough, so the camera opens at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    opencamera();
                                } else {
                                    // Request code 123 makes onRequestPermissionsResult call
                                    // opencamera once the user answers. grantResults comes back in
                                    // this array's order, so index 0 is the camera grant.
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                                }
                            } else {
                                opencamera();
                            }
                        } else if (items[item].equals("Choose from Library")) {
                            // The gallery branch asks for the same two permissions as the camera
                            // branch, but under request code 789, so the result handler reopens
                            // the gallery instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    openGallary();
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 789);
                                }
                            } else {
                                openGallary();
                            }
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();

            }
        });

        // Same dialog and permission flow as the avatar listener above; a change to one must be
        // mirrored in the other.
        editprofileUploadiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CharSequence[] items = {"Take Photo", "Choose from Library",
                        "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Take Photo")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    opencamera();
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                                }
                            } else {
                                opencamera();
                            }
                        } else if (items[item].equals("Choose from Library")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                        ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    openGallary();
                                } else {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 789);
                                }
                            } else {
                                openGallary();
                            }
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();

            }
        });


        rightiv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in a fixed order, and the first failure shows its own toast and
                // stops: name, email presence, email format, the phone field chosen by isvisibel,
                // then connectivity. Only when all pass does isImageSelected choose between
                // uploadFile (new image picked) and UpdateProfile (fields only).
                Validations Validate = new Validations();
                if (!Validate.isEmpty(edtName)) {
                    if (!Validate.isEmpty(edtemail)) {
                        if (Validate.isEmail(edtemail)) {

                            // For external accounts the required phone field is edtphone2,
                            // otherwise edtphone. Both branches then follow identical network and
                            // image logic, so edits must be made in both.
                            if(isvisibel){
                                if (!Validate.isEmpty(edtphone2)) {
                                    if (CallWebService.isNetConnectionAvailable()) {
                                        if (isImageSelected) {
                                            uploadFile();
                                        } else {
                                            UpdateProfile();
                                        }
                                    } else {
                                        new MakeToast(getString(R.string.checkInternet));
                                    }
                                } else {
                                    new MakeToast(getString(R.string.enterphoneno));
                                }
                            }else{
                                if (!Validate.isEmpty(edtphone)) {
                                    if (CallWebService.isNetConnectionAvailable()) {
                                        if (isImageSelected) {
                                            uploadFile();
                                        } else {
                                            UpdateProfile();
                                        }
                                    } else {
                                        new MakeToast(getString(R.string.checkInternet));
                                    }
                                } else {
                                    new MakeToast(getString(R.string.enterphoneno));
                                }
                            }



                        } else {
                            new MakeToast(getString(R.string.validemail));
                        }
                    } else {
                        new MakeToast(getString(R.string.enteremail));
                    }
                } else {
                    new MakeToast(getString(R.string.enterfullname));
                }
            }
        });
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting CategoryScreen and finishing this activity replaces the profile screen
                // rather than leaving it underneath the new one.
                Intent i = new Intent(ProfileActivity.this, CategoryScreen.class);
                startActivity(i);
                finish();
            }
        });


    }


    /**
     * Launches the system camera with an output location that depends on the Android version.
     * onActivityResult must read the picture back from that same place.
     */
    public void opencamera() {

        // Pre-N output location is a fixed image.jpg at the root of external storage.
        // onActivityResult rebuilds it with the same expression, so the two must stay identical,
        // and each capture overwrites the previous one.
        File photo = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority "ibas.provider" must match a FileProvider declared in the manifest
                // whose paths cover DCIM/Camera, or getUriForFile throws IllegalArgumentException.
                // createImageFile also sets mCurrentPhotoPath, which the camera result reads.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "ibas.provider",
                        createImageFile());
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Grants the receiving camera app read access to the content Uri for this request.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, CAMERA_REQUEST);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(takePictureIntent, CAMERA_REQUEST);
        }
    }

    /**
     * Creates a new empty JPEG in the public DCIM/Camera folder and records it in
     * mCurrentPhotoPath; the caller wraps the returned File in a FileProvider Uri.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts a generated number between this prefix and ".jpg", so two
        // captures within the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // mkdir creates only the last folder level and its result is not checked. A failure
        // therefore surfaces as an IOException from createTempFile.
        if (!storageDir.exists())
            storageDir.mkdir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // The "file:" prefix lets the camera result use Uri.parse(...).getPath(). For example,
        // "file:/x/DCIM/Camera/JPEG_a_123.jpg" parses back to the plain path
        // "/x/DCIM/Camera/JPEG_a_123.jpg".
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Opens an image picker over MediaStore images, wrapped in a chooser titled "Select File". The
     * result arrives in onActivityResult under GALLARY_REQUEST.
     */
    private void openGallary() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(
                Intent.createChooser(intent, "Select File"), GALLARY_REQUEST);
    }

    /**
     * Resumes the action the user picked once the system permission dialog closes. The request
     * codes here must match those passed to requestPermissions in allclick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123: {
                // Only the first entry, the camera permission, is examined. An empty grantResults,
                // which the system returns when the request is interrupted, takes the denial
                // branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    opencamera();
                } else {
                    new MakeToast("Need your device access camera permission.");
                }


            }
            break;

            case 789:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallary();
                } else {
                    Toast.makeText(ProfileActivity.this, "Need your device storage permission!", Toast.LENGTH_SHORT).show();

                }
                break;
        }

    }

    /**
     * Handles both picture sources. Any result other than RESULT_OK is ignored, leaving the
     * current preview, mediaPath and isImageSelected unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == GALLARY_REQUEST) {

                // aFileChooser's FileUtils.getPath resolves the picked content Uri to a filesystem
                // path.
                final Uri uri = data.getData();
                path = FileUtils.getPath(this, uri);
                // Remote content has no local path, and only a local file can be checked and
                // uploaded.
                if (path == null) {
                    return;
                }

                // getExtension returns the extension with its leading dot, which is why the checks
                // below compare against ".jpg", ".jpeg" and ".png".
                String extenstion = FileUtils.getExtension(path);

                file = new File(path);

                // Integer division truncates: a 3,000,000-byte file gives 2929 KB here, and 2 MB
                // in length2 below.
                long length = file.length() / 1024; // Size in KB
                long length2 = 0;

                // Size in MB, only counted above 1 MB
                if (length > 1024) {
                    length2 = length / 1024;
                }


                // A 5,000,000-byte file is 4882 KB, so length2 is 4 and it passes. A
                // 6,000,000-byte file is 5859 KB, so length2 is 5 and the size toast appears.
                // Anything up to 1024 KB keeps length2 at 0.
                if (length2 < 5) {

                    // equals is case-sensitive, so only these three exact lowercase extensions
                    // pass.
                    if (!(extenstion.equals(".jpeg") || extenstion.equals(".png") || extenstion.equals(".jpg"))) {
                        new MakeToast("Please upload image in jpg, png or jpeg format.");
                    } else {

                        // A path that is not local, or whose file does not exist, is dropped
                        // without any toast.
                        if (FileUtils.isLocal(path)) {
                            if (file.exists()) {
                                picUri = uri;

                                try {

                                    // FeaturesProfile receives the path and hands a bitmap back
                                    // through setBitmap. The preview, mediaPath and
                                    // isImageSelected are all set there, so they change together.
                                    new FeaturesProfile(ProfileActivity.this, path) {
                                        @Override
                                        public void setBitmap(Bitmap b) {
                                            super.setBitmap(b);

                                            profileUserIv.setImageBitmap(b);
                                            mainiv.setImageBitmap(b);

                                            mediaPath = path;
                                            // Only an accepted image makes the save button send a
                                            // multipart upload instead of the plain form update.
                                            isImageSelected = true;
                                        }
                                    };
                                } catch (Exception e) {

                                }

                            }
                        }
                    }


                } else {
                    new MakeToast("Please upload image less than 5 mb.");
                }

            }
            // The file location comes from state prepared before the camera launched, not from the
            // returned Intent.
            if (requestCode == CAMERA_REQUEST) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // In this branch isImageSelected is set before the bitmap arrives. In the
                    // gallery branch it is set only inside setBitmap.
                    isImageSelected = true;
                    // Parses the "file:" string from createImageFile back into a Uri. Its
                    // getPath() is the plain filesystem path that FeaturesProfile and uploadFile
                    // need.
                    picUri = Uri.parse(mCurrentPhotoPath);

                    new FeaturesProfile(ProfileActivity.this, picUri.getPath()) {
                        @Override
                        public void setBitmap(Bitmap b) {
                            super.setBitmap(b);

                            profileUserIv.setImageBitmap(b);
                            mainiv.setImageBitmap(b);

                            mediaPath = picUri.getPath();
                        }
                    };

                } else {

                    isImageSelected = true;

                    // Must match the path built in opencamera for pre-N devices.
                    File photo = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");

                    picUri = Uri.fromFile(photo);
                    Log.e("==picuri", picUri + "");
                    new FeaturesProfile(ProfileActivity.this, picUri.getPath()) {
                        @Override
                        public void setBitmap(Bitmap b) {
                            super.setBitmap(b);
                            profileUserIv.setImageBitmap(b);
                            mediaPath = picUri.getPath();
                            mainiv.setImageBitmap(b);

                        }
                    };
                }


            }


        }
    }

    /**
     * Binds all views, shapes the form by the stored register type, then loads the profile when
     * online. It runs once from onCreate, before allclick.
     */
    private void init() {


        mainiv = findViewById(R.id.mainiv);
        edtName = findViewById(R.id.edtName);
        oldPasset = findViewById(R.id.oldPasset);
        newpasset = findViewById(R.id.newpasset);
        edtphone = findViewById(R.id.edtphone);
        edtemail = findViewById(R.id.edtemail);
        editprofileUsernametvr = findViewById(R.id.editprofileUsernametvr);
        progress = findViewById(R.id.progress);
        profileUserIv = findViewById(R.id.profileUserIv);
        oldpassll = findViewById(R.id.oldpassll);
        newpass = findViewById(R.id.newpass);
        edtphone2 = findViewById(R.id.edtphone2);
        editprofilerightiv = findViewById(R.id.editprofilerightiv);
        editprofileUploadiv = findViewById(R.id.editprofileUploadiv);
        rightiv = findViewById(R.id.rightiv);
        ivback = findViewById(R.id.ivback);

        imageLoader = ImageLoader.getInstance();

        // Accounts whose stored var_registertype equals "external" (ignoring case) get no password
        // rows and use edtphone2 as the phone field. Every other value takes the else branch, with
        // password rows and edtphone.
        if (SharedPrefs.getSharedPref().getString("var_registertype", Constant.notAvailable).equalsIgnoreCase("external")) {

            // This runs right after inflation, so it stores whatever text edtphone2 holds from the
            // layout. A successful CallProfileWebService later overwrites var_phone with the
            // server value.
            SharedPrefs.getSharedPref().edit().putString("var_phone", edtphone2.getText().toString()).apply();

            oldpassll.setVisibility(View.GONE);
            newpass.setVisibility(View.GONE);
            edtphone.setVisibility(View.GONE);
            edtphone2.setVisibility(View.VISIBLE);
            // edtphone2 stays editable only while empty. At this point it holds only layout text,
            // because the profile request starts below.
            if (edtphone2.getText().toString().equalsIgnoreCase("")) {
                edtphone2.setClickable(true);
                edtphone2.setFocusableInTouchMode(true);
                edtphone2.setEnabled(true);
            } else {
                edtphone2.setClickable(false);
                edtphone2.setFocusableInTouchMode(false);
                edtphone2.setEnabled(false);
            }
            isvisibel=true;

        } else {
            oldpassll.setVisibility(View.VISIBLE);
            newpass.setVisibility(View.VISIBLE);
            edtphone2.setVisibility(View.GONE);
            edtphone.setVisibility(View.VISIBLE);
            isvisibel=false;
        }
        // Without a connection the profile is not fetched, no toast is shown here, and the fields
        // keep their layout contents.
        if (CallWebService.isNetConnectionAvailable()) {
            CallProfileWebService();
        }

    }


    /**
     * Posts view_profile_data for the stored int_glcode. On success it caches the phone and image
     * in SharedPrefs, loads the image into both image views and fills the text fields.
     */
    public void CallProfileWebService() {

        final HashMap<String, String> userMap = new HashMap<String, String>();

        userMap.put("API", "view_profile_data");
        userMap.put("int_glcode", SharedPrefs.getSharedPref().getString("int_glcode", Constant.notAvailable));

        try {
            // The request is set up through an anonymous CallWebService subclass whose hooks
            // toggle the progress bar and handle the reply. A MethodNotDefinedException from its
            // constructor is only printed.
            new CallWebService("POST", Constant.View_profile, userMap) {

                @Override
                public void OnStartingService() {
                    super.OnStartingService();

                    // The progress bar is shown while the request runs. It is hidden first thing
                    // in OnGettingResult, whatever the outcome.
                    progress.setVisibility(View.VISIBLE);

                }

                @Override
                public void OnGettingResult(JSONObject object) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(object);

                    progress.setVisibility(View.GONE);
                    if (object != null) {


                        // success is compared as the string "1". Any other value shows the
                        // server's message as a toast.
                        if (object.optString("success").equalsIgnoreCase("1")) {

                            JSONObject jsonObject = object.optJSONObject("userdata");

                            String var_username = jsonObject.optString("var_username");
                            String var_email = jsonObject.optString("var_email");
                            String var_phone = jsonObject.optString("var_phone");
                            String var_image = jsonObject.optString("var_image");
                            // Unlike the optString calls above, getString throws JSONException
                            // when var_image_url is missing, which ends this handler before
                            // anything is stored.
                            String var_image_url = jsonObject.getString("var_image_url");

                            SharedPrefs.getSharedPref().edit().putString("var_phone", var_phone).apply();

                            Log.d("++++++image","++++"+var_image+"++++++"+var_image_url);
                            // Both image fields write the same var_image key, and var_image_url is
                            // handled second, so it wins when non-empty: var_image "a.jpg" with a
                            // full image URL stores the URL. A value containing "no-image.png"
                            // stores "" instead, and if both are empty the previously cached image
                            // stays.
                            if (!var_image.equalsIgnoreCase("")) {
                                if(var_image.contains("no-image.png")){
                                    SharedPrefs.getSharedPref().edit().putString("var_image", "").apply();
                                }else{
                                    SharedPrefs.getSharedPref().edit().putString("var_image",var_image).apply();
                                }
                            }
                            if (!var_image_url.equalsIgnoreCase("")) {
                                if(var_image_url.contains("no-image.png")){
                                    SharedPrefs.getSharedPref().edit().putString("var_image", "").apply();
                                }else{
                                    SharedPrefs.getSharedPref().edit().putString("var_image", var_image_url).apply();
                                }
                            }


                            Log.d("+++++++imageurl","+++++"+SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable));
                            // Both views load the same cached value. mainiv gets a blurred copy at
                            // intensity 2f once the download completes, while profileUserIv shows
                            // the image unblurred.
                            imageLoader.displayImage(SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable), mainiv, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    BlurImage.with(getApplicationContext()).load(loadedImage).intensity(2f).Async(true).into(mainiv);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                            imageLoader.displayImage(SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable), profileUserIv, new ImageLoadingListener() {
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


                            // Both phone views get the same number; init has already hidden the
                            // one this account type does not use.
                            edtName.setText(var_username);
                            edtemail.setText(var_email);
                            edtphone2.setText(var_phone);
                            edtphone.setText(var_phone);

                        } else {
                            new MakeToast(object.optString("message"));
                        }

                    } else {
                        new MakeToast("We could not load your profile due to technical issue");
                    }
                }
            };
        } catch (MethodNotDefinedException e) {
            e.printStackTrace();
        }


    }


    /**
     * Retrofit setup used only by the multipart upload; the other requests go through
     * CallWebService.
     */
    static class AppConfig {

        /**
         * The base URL can be overridden by the phonebook.api system property. Retrofit requires a
         * base URL ending in "/", so an override without one makes baseUrl throw
         * IllegalArgumentException.
         */
        private static String BASE_URL = System.getProperty("phonebook.api", "https://directory.example/api/");

        /**
         * Lenient parsing accepts slightly malformed JSON replies, and serializeNulls keeps null
         * fields when serializing.
         */
        static Gson gson = new GsonBuilder()
                .setLenient()
                .serializeNulls()
                .create();

        /**
         * Builds a new Retrofit instance on every call; uploadFile calls it once per save.
         */
        static Retrofit getRetrofit() {

            return new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
    }

    interface ApiConfig {
        @Multipart
        @POST("edit_profile")
        Call<JsonObject> uploadFile(@Part MultipartBody.Part file, @Part("API") RequestBody API,
                                    @Part("int_glcode") RequestBody int_glcode,
                                    @Part("old_password") RequestBody old_password,
                                    @Part("new_password") RequestBody new_password,

                                    @Part("var_username") RequestBody var_username,
                                    @Part("register_type") RequestBody register_type,
                                    @Part("var_phone") RequestBody var_phone,


                                    @Part("var_image_url") RequestBody var_image_url
        );
    }

    /**
     * Sends the profile together with the image at mediaPath as one multipart request. On success
     * it caches the returned user data, reloads the images and moves on to CategoryScreen.
     */
    private void uploadFile() {

        final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
        // Because the dialog cannot be cancelled, the form stays blocked until onResponse or
        // onFailure, which both dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Uploading...");
        progressDialog.show();

        Retrofit retrofit = AppConfig.getRetrofit();
        ProfileActivity.ApiConfig apiConfig = retrofit.create(ProfileActivity.ApiConfig.class);

        File file = new File(mediaPath);
        String str="";

        // External accounts send the edtphone2 text; every other account sends the var_phone
        // cached by CallProfileWebService.
        if(SharedPrefs.getSharedPref().getString("var_registertype",Constant.notAvailable).equalsIgnoreCase("external")){
            str=edtphone2.getText().toString();
        }else{
            str=SharedPrefs.getSharedPref().getString("var_phone",Constant.notAvailable);
        }

        // The file is sent with a wildcard media type, under form name var_image and with its own
        // file name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("var_image", file.getName(), requestBody);

        RequestBody API = RequestBody.create(MediaType.parse("text/plain"), "edit_profile_data");
        RequestBody int_glcode = RequestBody.create(MediaType.parse("text/plain"), SharedPrefs.getSharedPref().getString("int_glcode", Constant.notAvailable));
        RequestBody old_password = RequestBody.create(MediaType.parse("text/plain"), oldPasset.getText().toString());
        RequestBody new_password = RequestBody.create(MediaType.parse("text/plain"), newpasset.getText().toString());
        RequestBody var_username = RequestBody.create(MediaType.parse("text/plain"), edtName.getText().toString());
        RequestBody register_type = RequestBody.create(MediaType.parse("text/plain"), SharedPrefs.getSharedPref().getString("var_registertype",Constant.notAvailable));
        RequestBody var_phone = RequestBody.create(MediaType.parse("text/plain"), str);
        // Sent empty because the image travels as the file part of this same request.
        RequestBody var_image_url = RequestBody.create(MediaType.parse("text/plain"), "");

        // Each RequestBody is bound by position, so the arguments must follow the parameter order
        // of ApiConfig.uploadFile.
        Call<JsonObject> call = apiConfig.uploadFile(fileToUpload,API,int_glcode,old_password,new_password,var_username
                ,register_type,var_phone,var_image_url);

        // enqueue runs the call in the background, and on Android Retrofit delivers the callbacks
        // on the main thread, so the views can be updated directly inside them.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressDialog.dismiss();
                try {
                    // The Gson JsonObject body is converted to its JSON text and reparsed as an
                    // org.json JSONObject; a JSONException there is only printed.
                    JSONObject object = new JSONObject(response.body().toString());

                    if (object.getString("success").equalsIgnoreCase("1")) {

                        new MakeToast("Profile edited Successfully");
                        JSONObject jsonObject = object.optJSONObject("userdata");

                        SharedPrefs.getSharedPref().edit().putString("var_username", jsonObject.getString("var_username")).apply();
                        SharedPrefs.getSharedPref().edit().putString("var_email", jsonObject.getString("var_email")).apply();
                        SharedPrefs.getSharedPref().edit().putString("var_phone", jsonObject.getString("var_phone")).apply();

                        // Unlike CallProfileWebService, a non-empty var_image is preferred here,
                        // with var_image_url as the fallback. "a.jpg" with any URL stores "a.jpg";
                        // "" with a full URL stores the URL. No "no-image.png" filtering is done.
                        String var_image=jsonObject.getString("var_image");
                        String var_image_url=jsonObject.getString("var_image_url");

                            edtphone2.setText(SharedPrefs.getSharedPref().getString("var_phone",Constant.notAvailable));
                            edtphone.setText(jsonObject.getString("var_phone"));


                        if (!var_image.equalsIgnoreCase("")) {
                            SharedPrefs.getSharedPref().edit().putString("var_image", var_image).apply();
                        }
                        else{
                            SharedPrefs.getSharedPref().edit().putString("var_image", var_image_url).apply();
                        }
                        Log.d("+++++++imageurl","+++++"+SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable));
                        // Same loading as in CallProfileWebService: a blurred background in mainiv
                        // and the plain image in profileUserIv, both from the cached var_image.
                        imageLoader.displayImage(SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable), mainiv, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                BlurImage.with(getApplicationContext()).load(loadedImage).intensity(2f).Async(true).into(mainiv);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });

                        imageLoader.displayImage(SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable), profileUserIv, new ImageLoadingListener() {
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

                        // The app moves to CategoryScreen only after success. On failure the user
                        // stays on the form and sees the server message.
                        Intent i = new Intent(ProfileActivity.this, CategoryScreen.class);
                        startActivity(i);
                        finish();

                    } else {
                        new MakeToast(object.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Network or conversion failures are only logged; the dialog is dismissed and no toast
            // appears.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("+++++++","++++"+t.toString());
            }

        });

    }

    /**
     * Saves the name, phone and passwords without a new image through a CallWebService form post.
     * On success it caches the returned data, reloads the images and leaves for CategoryScreen.
     */
    public void UpdateProfile() {

        String str="";

        if(SharedPrefs.getSharedPref().getString("var_registertype",Constant.notAvailable).equalsIgnoreCase("external")){
            str=edtphone2.getText().toString();
        }else{
            str=SharedPrefs.getSharedPref().getString("var_phone",Constant.notAvailable);
        }

        final HashMap<String, String> userMap = new HashMap<String, String>();

        userMap.put("API", "edit_profile_data");
        userMap.put("int_glcode", SharedPrefs.getSharedPref().getString("int_glcode", Constant.notAvailable));
        userMap.put("var_username", edtName.getText().toString());
        // var_image is sent empty, and var_image_url carries the image currently cached under
        // var_image.
        userMap.put("var_image", "");
        userMap.put("var_image_url", SharedPrefs.getSharedPref().getString("var_image",Constant.notAvailable));
        userMap.put("old_password", oldPasset.getText().toString());
        userMap.put("new_password", newpasset.getText().toString());
        userMap.put("register_type",SharedPrefs.getSharedPref().getString("var_registertype",Constant.notAvailable));
        userMap.put("var_phone",str);

        try {
            new CallWebService("POST", Constant.edit_profile, userMap) {

                @Override
                public void OnStartingService() {
                    super.OnStartingService();
                }

                @Override
                public void OnGettingResult(JSONObject object) throws JSONException, MethodNotDefinedException {
                    super.OnGettingResult(object);
                    // A null reply does nothing here, while the profile load shows a toast in the
                    // same case.
                    if (object != null) {

                        if (object.getString("success").equalsIgnoreCase("1")) {

                            new MakeToast("Profile edited Successfully");
                            JSONObject jsonObject = object.optJSONObject("userdata");
                            SharedPrefs.getSharedPref().edit().putString("var_username", jsonObject.getString("var_username")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_email", jsonObject.getString("var_email")).apply();
                            // The var_phone and var_image values written here are written again
                            // further down.
                            SharedPrefs.getSharedPref().edit().putString("var_phone", jsonObject.getString("var_phone")).apply();
                            SharedPrefs.getSharedPref().edit().putString("var_image", jsonObject.getString("var_image")).apply();

                            String var_image_url=jsonObject.getString("var_image_url");

                            String var_image=jsonObject.getString("var_image");

                            // If the returned phone is empty, edtphone2 is refilled from the
                            // var_phone value stored above and its text is stored back. Otherwise
                            // the returned number is stored and shown in edtphone.
                            if(jsonObject.getString("var_phone").equalsIgnoreCase("")){
                                edtphone2.setText(SharedPrefs.getSharedPref().getString("var_phone",Constant.notAvailable));
                                SharedPrefs.getSharedPref().edit().putString("var_phone", edtphone2.getText().toString()).apply();
                            }else{

                                SharedPrefs.getSharedPref().edit().putString("var_phone", jsonObject.getString("var_phone")).apply();
                                edtphone.setText(jsonObject.getString("var_phone"));
                            }


                            // Same rule as in uploadFile: a non-empty var_image wins, otherwise
                            // var_image_url is cached.
                            if (!var_image.equalsIgnoreCase("")) {
                                SharedPrefs.getSharedPref().edit().putString("var_image", var_image).apply();
                            }
                            else{
                                SharedPrefs.getSharedPref().edit().putString("var_image", var_image_url).apply();
                            }

                            imageLoader.displayImage(SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable), mainiv, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                    BlurImage.with(getApplicationContext()).load(loadedImage).intensity(2f).Async(true).into(mainiv);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });

                            imageLoader.displayImage(SharedPrefs.getSharedPref().getString("var_image", Constant.notAvailable), profileUserIv, new ImageLoadingListener() {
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


                            // After a successful save the profile screen is replaced by
                            // CategoryScreen.
                            Intent i = new Intent(ProfileActivity.this, CategoryScreen.class);
                            startActivity(i);
                            finish();

                        } else {
                            new MakeToast(object.optString("message"));
                        }
                    }

                }
            };
        } catch (MethodNotDefinedException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reports a screen view named "ProfileActivity" to the app-wide tracker each time the screen
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PhoneBookApp.getInstance().trackScreenView("ProfileActivity");
    }
}
