/*
 * Tests the sign-up screen. A valid form reaches AppHost's server, shows the server's message,
 * stores the email and opens login, while each bad field gets its own toast and a used email gets
 * the server's refusal. The static submit is also used by LoginActivityTest to drive a
 * RegisterActivity it built itself.
 */
package com.apps.phonebookireland.activity;

import static com.apps.phonebookireland.AppHost.waitFor;
import static com.apps.phonebookireland.AppHost.waitForStarted;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private RegisterActivity register;

    @Before
    public void setUp() {
        AppHost.startServer();
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private void submit(String name, String email, String phone, String password, String confirm) {
        submit(register, name, email, phone, password, confirm);
    }

    /**
     * The two arrays pair each field id with its value by index, and the sign-up click comes only
     * after all five fields are set.
     */
    static void submit(RegisterActivity register, String name, String email, String phone, String password, String confirm) {
        int[] fields = {R.id.usernameet, R.id.emailet, R.id.phoneet, R.id.passet, R.id.confirmpasset};
        String[] values = {name, email, phone, password, confirm};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) register.findViewById(fields[i])).setText(values[i]);
        }
        register.findViewById(R.id.signupll).performClick();
    }

    @Test
    public void registersShowsTheServersMessageAndOpensLogin() {
        submit("Sean Kelly", "sean@example.com", "+353871234567", "secret1", "secret1");
        waitForStarted(register, LoginActivity.class);
        assertEquals("Registration successful, please log in", ShadowToast.getTextOfLatestToast());
        // The registered email stays in preferences after sign-up.
        assertEquals("sean@example.com", AppHost.prefs().getString("var_email", ""));
    }

    @Test
    public void checksEveryFieldInTurnAndShowsARefusal() {
        // Each row is name, email, phone, password, confirm and expected toast, with one field
        // changed from a valid set. "08712a" breaks the digits-only phone rule, and a confirm of
        // "abc" is refused for length before any match check.
        String[][] cases = {
                {"", "a@example.com", "0871234567", "secret1", "secret1", "Please enter full name"},
                {"Sean", "", "0871234567", "secret1", "secret1", "Please enter email"},
                {"Sean", "sean.example.com", "0871234567", "secret1", "secret1", "Please enter a valid email"},
                {"Sean", "a@example.com", "", "secret1", "secret1", "Please enter phone number"},
                {"Sean", "a@example.com", "08712a", "secret1", "secret1", "Phone number must be 7 to 15 digits, optionally starting with +"},
                {"Sean", "a@example.com", "0871234567", "", "secret1", "Please enter password"},
                {"Sean", "a@example.com", "0871234567", "abc", "secret1", "Password must be at least 6 characters"},
                {"Sean", "a@example.com", "0871234567", "secret1", "", "Please enter confirm password"},
                {"Sean", "a@example.com", "0871234567", "secret1", "abc", "Password must be at least 6 characters"},
                {"Sean", "a@example.com", "0871234567", "secret1", "secret2", "Password and confirm password do not match"}};
        // These checks run before any request, so each toast is read at once.
        for (String[] c : cases) {
            submit(c[0], c[1], c[2], c[3], c[4]);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // Registering the address first makes the next sign-up a duplicate, which only the server
        // can refuse, so its toast is awaited.
        AppHost.registerUser("Taken", "taken@example.com", "secret1");
        submit("Sean", "taken@example.com", "0871234567", "secret1", "secret1");
        waitFor(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
    }
}
