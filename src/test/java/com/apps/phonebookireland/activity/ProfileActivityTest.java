/*
 * Tests the profile screen against AppHost's server. It covers loading the user's data into the
 * form, saving edits including a password change, local and server refusals, and choosing a photo
 * from the gallery or camera, where the photo is checked, previewed and uploaded. openProfile
 * registers and logs in a user, then waits until the screen's own load has filled the name field.
 * Photo sources are picked from the alert list, and results are fed back through Robolectric
 * shadows, with permissions granted on the application before the screen opens.
 */
package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.AppHost.prefs;
import static com.apps.phonebookireland.AppHost.waitFor;
import static com.apps.phonebookireland.AppHost.waitForStarted;
import static com.apps.phonebookireland.activity.CategoryDetailActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Holds the id of the user registered by the most recent openProfile call.
     */
    private String id;

    @Before
    public void setUp() {
        AppHost.startServer();
    }

    /**
     * Returns only once edtName shows the name, so the screen's load has finished and cannot
     * overwrite fields a test is about to edit.
     */
    private ProfileActivity openProfile(String name, String email) {
        id = AppHost.registerUser(name, email, "secret1");
        AppHost.logIn(id, name, email);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(profile.findViewById(android.R.id.content), R.id.edtName).equals(name));
        return profile;
    }

    @Test
    public void loadsTheProfileIntoTheForm() {
        ProfileActivity profile = openProfile("Liam Murphy", "liam@example.com");
        assertEquals("liam@example.com", text(profile.findViewById(android.R.id.content), R.id.edtemail));
        // No phone is passed in here, so "0871234567" has to come from the account that
        // AppHost.registerUser creates.
        assertEquals("0871234567", text(profile.findViewById(android.R.id.content), R.id.edtphone));
    }

    @Test
    public void savesTheChangesStoresTheAnswerAndReturnsToCategories() {
        ProfileActivity profile = openProfile("Emma Ryan", "emma@example.com");
        ((EditText) profile.findViewById(R.id.edtName)).setText("Emma O'Ryan");
        ((EditText) profile.findViewById(R.id.oldPasset)).setText("secret1");
        ((EditText) profile.findViewById(R.id.newpasset)).setText("secret2");
        // With both password fields filled, saving also changes the password on the server.
        profile.findViewById(R.id.rightiv).performClick();
        waitForStarted(profile, CategoryScreen.class);
        assertEquals("Emma O'Ryan", prefs().getString("var_username", ""));
        // A direct login with the new password that the server accepts proves the change was
        // stored.
        assertTrue(AppHost.post("API=login_process&var_email=emma@example.com&var_password=secret2").contains("\"success\":\"1\""));
    }

    @Test
    public void checksTheFieldsAndShowsARefusal() {
        ProfileActivity profile = openProfile("Jack Quinn", "jack@example.com");
        ((EditText) profile.findViewById(R.id.edtName)).setText("");
        profile.findViewById(R.id.rightiv).performClick();
        assertEquals("Please enter full name", ShadowToast.getTextOfLatestToast());

        ((EditText) profile.findViewById(R.id.edtName)).setText("Jack Quinn");
        ((EditText) profile.findViewById(R.id.oldPasset)).setText("wrong1");
        ((EditText) profile.findViewById(R.id.newpasset)).setText("secret2");
        // A wrong old password is refused by the server, so the test waits for its toast.
        profile.findViewById(R.id.rightiv).performClick();
        waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));

        // A screen opened with register type "external" takes the phone from edtphone2 and refuses
        // to save while it is empty.
        prefs().edit().putString("var_registertype", "external").apply();
        ProfileActivity external = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(external.findViewById(android.R.id.content), R.id.edtName).equals("Jack Quinn"));
        ((EditText) external.findViewById(R.id.edtphone2)).setText("");
        external.findViewById(R.id.rightiv).performClick();
        assertEquals("Please enter phone number", ShadowToast.getTextOfLatestToast());

        // When AppHost reports no connection, the save stops with a toast that is already present
        // when read.
        AppHost.offline();
        ((EditText) external.findViewById(R.id.edtphone2)).setText("0861234567");
        external.findViewById(R.id.rightiv).performClick();
        assertEquals("Please Check Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * In the source list, index 0 is the camera and index 1 the gallery, as the tests below rely
     * on.
     */
    private static void choosePhotoSource(ProfileActivity profile, int choice) {
        choosePhotoSource(profile, R.id.profileUserIv, choice);
    }

    private static void choosePhotoSource(ProfileActivity profile, int icon, int choice) {
        profile.findViewById(icon).performClick();
        ListView items = AppHost.latestAlert().getListView();
        // The position doubles as the item id in the click.
        items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
    }

    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Every file written here is a 600x400 JPEG whatever its name, so the refusal of
        // "picture.gif" rests on its name and not on its bytes.
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void galleryPhotoIsCheckedPreviewedAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile("Orla Nolan", "orla@example.com");
        File gif = image("picture.gif");
        File big = image("big.jpg");
        // This replaces the JPEG with 6 × 1024 × 1024 = 6,291,456 zero bytes, which is over the 5
        // MB limit in the refusal.
        Files.write(big.toPath(), new byte[6 * 1024 * 1024]);
        String[][] refused = {{gif.getPath(), "Please upload image in jpg, png or jpeg format."}, {big.getPath(), "Please upload image less than 5 mb."}};
        for (String[] c : refused) {
            pickFromGallery(profile, new File(c[0]));
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }

        File photo = image("photo.jpg");
        pickFromGallery(profile, photo);
        assertNotNull(shadowOf(((android.widget.ImageView) profile.findViewById(R.id.profileUserIv)).getDrawable()));

        // Drops the intents left by the picks so that waitForStarted does not take one of them for
        // the screen that saving opens.
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.rightiv).performClick();
        waitForStarted(profile, CategoryScreen.class);
        String url = prefs().getString("var_image", "");
        assertTrue(url, url.contains("/uploads/"));
        // The server's copy must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), AppHost.get(url));
    }

    private static void pickFromGallery(ProfileActivity profile, File file) {
        pickFromGallery(profile, Uri.fromFile(file));
    }

    /**
     * Chooses the gallery, checks that a chooser was started for a result, then returns the picked
     * uri as that result's data.
     */
    private static void pickFromGallery(ProfileActivity profile, Uri picked) {
        choosePhotoSource(profile, 1);
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void aRefusedOrUnreadablePickSavesTheFormWithoutAPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile("Sean Kelly", "sean@example.com");
        pickFromGallery(profile, image("picture.gif"));
        assertEquals("Please upload image in jpg, png or jpeg format.", ShadowToast.getTextOfLatestToast());
        // Nothing stands behind this content uri, and the save below is still expected to succeed
        // without a photo.
        pickFromGallery(profile, Uri.parse("content://media/external/images/media/42"));
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.rightiv).performClick();
        waitForStarted(profile, CategoryScreen.class);
        assertEquals("Profile edited Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void externalAccountsUploadSendsThePhoneTypedIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Creates an external account straight through the server API, and AppHost.userId takes
        // its id from the reply.
        String id = AppHost.userId(AppHost.post("API=user_login_external&var_email=fiona%40example.com&var_username=Fiona&chr_logintype=G&var_image_url="));
        prefs().edit().putString("int_glcode", id).putString("var_registertype", "external").apply();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> text(profile.findViewById(android.R.id.content), R.id.edtName).equals("Fiona"));
        ((EditText) profile.findViewById(R.id.edtphone2)).setText("0861112222");
        pickFromGallery(profile, image("fiona.jpg"));
        shadowOf(profile).clearNextStartedActivities();
        profile.findViewById(R.id.rightiv).performClick();
        waitForStarted(profile, CategoryScreen.class);
        // The server's profile must now hold the phone typed into edtphone2.
        assertTrue(AppHost.post("API=view_profile_data&int_glcode=" + id).contains("\"var_phone\":\"0861112222\""));
    }

    @Test
    public void libraryChoiceAsksForThePermissionsThenOpensTheGalleryOrExplains() {
        ProfileActivity profile = openProfile("Aoife Byrne", "aoife@example.com");
        // The first round grants both permissions and expects the chooser. The second denies both
        // and expects nothing started and the storage toast.
        int[][] answers = {{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}};
        // Both the picture and the upload icon open the same source list.
        int[] icons = {R.id.profileUserIv, R.id.editprofileUploadiv};
        String[] opened = {Intent.ACTION_CHOOSER, null};
        for (int i = 0; i < icons.length; i++) {
            choosePhotoSource(profile, icons[i], 1);
            // The request code and permission list are read back from what the screen asked for,
            // so the answers match its own request.
            ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
            shadowOf(profile).clearNextStartedActivities();
            profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers[i]);
            Intent next = shadowOf(profile).getNextStartedActivity();
            // A null intent means nothing was started, which is what a denied round expects.
            assertEquals(opened[i], next == null ? null : next.getAction());
        }
        assertEquals("Need your device storage permission!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsPreviewed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile("Cian Walsh", "cian@example.com");
        // As on a device, the public DCIM folder lies under the external storage root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        choosePhotoSource(profile, 0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The screen names the camera's target in mCurrentPhotoPath as a uri. The test writes a
        // JPEG to that path itself before returning RESULT_OK with no data.
        File shot = new File(Uri.parse(profile.mCurrentPhotoPath).getPath());
        Files.copy(image("shot.jpg").toPath(), shot.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // After the result, mediaPath holds the plain file path of that shot.
        assertEquals(shot.getPath(), profile.mediaPath);
    }
}
