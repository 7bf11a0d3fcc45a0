/*
 * Drives the login screen against the local server that AppHost starts. A good login stores the
 * user in shared preferences and opens the category list, wrong input gets its own toast, skip
 * continues as a guest, and the forgotten-password dialog shows the server's answer. A Google
 * sign-in result goes through the external login. Replies arrive off the main thread, so waitFor
 * and waitForStarted poll until a toast, a view state or a started activity appears.
 */
package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.AppHost.prefs;
import static com.apps.phonebookireland.AppHost.waitFor;
import static com.apps.phonebookireland.AppHost.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        AppHost.startServer();
        AppHost.signPackage();
        // LoginScreen is static and outlives a test; one test below sets it to "CategoryDetail",
        // so it is cleared before each new screen is built.
        Constant.LoginScreen = null;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Only fills the two fields and clicks login, returning before any server reply, so callers
     * wait for the outcome themselves.
     */
    private void submit(String email, String password) {
        ((EditText) login.findViewById(R.id.emailet)).setText(email);
        ((EditText) login.findViewById(R.id.passet)).setText(password);
        login.findViewById(R.id.Loginll).performClick();
    }

    @Test
    public void logsInStoresTheUserAndOpensCategoryScreen() {
        String id = AppHost.registerUser("Nora Walsh", "nora@example.com", "secret1");
        // A stale password is planted so the assert below proves login removes it, not merely that
        // login never writes it.
        prefs().edit().putString("Password", "secret0").apply();
        submit("nora@example.com", "secret1");
        waitForStarted(login, CategoryScreen.class);
        // int_glcode must hold the same id the server handed back at registration.
        assertEquals(id, prefs().getString("int_glcode", ""));
        assertEquals("Nora Walsh", prefs().getString("var_username", ""));
        assertEquals("normal", prefs().getString("var_registertype", ""));
        assertFalse("the password is not kept", prefs().contains("Password"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginFromTheRatingPromptReturnsToThatCategory() {
        AppHost.registerUser("Rory Byrne", "rory@example.com", "secret1");
        // With LoginScreen set to "CategoryDetail", a login returns to CategoryDetailActivity with
        // the cid and cname extras the login screen was opened with.
        Constant.LoginScreen = "CategoryDetail";
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("cid", "3").putExtra("cname", "Restaurants")).setup().get();
        submit("rory@example.com", "secret1");
        Intent back = waitForStarted(login, CategoryDetailActivity.class);
        assertEquals("3", back.getStringExtra("cid"));
        assertEquals("Restaurants", back.getStringExtra("cname"));

        // LoginScreen is still set here, yet a login reached by way of sign-up is expected to end
        // on CategoryScreen instead of the category detail.
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("cid", "3").putExtra("cname", "Restaurants")).setup().get();
        login.findViewById(R.id.signuptvr).performClick();
        // Each next screen is built from the intent the previous one actually started, so any
        // extras it passed along are kept.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, waitForStarted(login, RegisterActivity.class)).setup().get();
        RegisterActivityTest.submit(register, "Ciara Byrne", "ciara@example.com", "0871234567", "secret1", "secret1");
        login = Robolectric.buildActivity(LoginActivity.class, waitForStarted(register, LoginActivity.class)).setup().get();
        submit("ciara@example.com", "secret1");
        waitForStarted(login, CategoryScreen.class);
    }

    @Test
    public void wrongInputShowsTheMatchingToastAndARefusalTheServersMessage() {
        // Each case is email, password and expected toast, read at once because these checks run
        // before any request. "abc" has three characters, under the six-character minimum.
        String[][] cases = {{"", "secret1", "Please enter email"}, {"nora", "secret1", "Please enter a valid email"},
                {"nora@example.com", "", "Please enter password"}, {"nora@example.com", "abc", "Password must be at least 6 characters"}};
        for (String[] c : cases) {
            submit(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // A well-formed but unknown account reaches the server, so the screen shows the server's
        // refusal text, which arrives later and has to be awaited.
        submit("nobody@example.com", "secret1");
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        // While the server is down, the request fails and the screen falls back to its general
        // server-problem toast.
        AppHost.withServerDown(() -> {
            submit("nobody@example.com", "secret1");
            waitFor(() -> "we could not fulfill your request due to server issue plz try after some time".equals(ShadowToast.getTextOfLatestToast()));
        });
        // None of the failed attempts may start another activity.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void skipClearsTheLoginAndOpensCategoryScreenAsAGuest() {
        // A logged-in id is planted, and after skip the key is gone, so reading it returns the
        // "N/A" default.
        prefs().edit().putString("int_glcode", "3").apply();
        login.findViewById(R.id.skipll).performClick();
        waitForStarted(login, CategoryScreen.class);
        assertEquals("N/A", prefs().getString("int_glcode", "N/A"));
    }

    @Test
    public void forgotPasswordChecksTheEmailAndShowsTheServersAnswer() {
        AppHost.registerUser("Aoife Byrne", "aoife@example.com", "secret1");
        login.findViewById(R.id.forgettvr).performClick();
        // The dialog opened by the forgot-password click is the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.emailet);
        // An empty email is refused locally, so the toast is there without waiting.
        dialog.findViewById(R.id.dialog_send_email).performClick();
        assertEquals("Please enter your email", ShadowToast.getTextOfLatestToast());

        email.setText("stranger@example.com");
        dialog.findViewById(R.id.dialog_send_email).performClick();
        // For an unknown email, the server's refusal comes back as a toast and the success panel
        // stays hidden.
        waitFor(() -> "This email is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialog.findViewById(R.id.successLL).getVisibility());

        email.setText("aoife@example.com");
        dialog.findViewById(R.id.dialog_send_email).performClick();
        // For a registered email, the form panel hides and the success panel shows a message
        // naming the address.
        waitFor(() -> dialog.findViewById(R.id.successLL).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.forgetLL).getVisibility());
        assertEquals("Password reset instructions have been sent to aoife@example.com",
                ((TextView) dialog.findViewById(R.id.successmessage)).getText().toString());
    }

    @Test
    public void googleSignInResultLogsInThroughTheExternalLogin() throws Exception {
        // Google's sign-in service can't be reached: the screen gets the result it would give back.
        Intent result = new Intent().putExtra("googleSignInAccount",
                com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa("{\"id\":\"g1\",\"email\":\"ciara@example.com\","
                        + "\"displayName\":\"Ciara Doyle\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}"));
        // The test calls onActivityResult itself with request code 7 and RESULT_OK. The flow below
        // runs only if the screen takes that code as the sign-in result.
        login.onActivityResult(7, Activity.RESULT_OK, result);
        waitForStarted(login, CategoryScreen.class);
        assertEquals("ciara@example.com", prefs().getString("var_email", ""));
        assertEquals("Ciara Doyle", prefs().getString("var_username", ""));
        assertEquals("external", prefs().getString("var_registertype", ""));
        // An external account is marked by "external" and "G". The account carries no photo, so
        // var_image is stored as an empty string instead of being left unset.
        assertEquals("G", prefs().getString("chr_logintype", ""));
        assertEquals("", prefs().getString("var_image", "N/A"));
    }
}
