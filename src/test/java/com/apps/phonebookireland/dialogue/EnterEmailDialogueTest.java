/*
 * Drives the rating dialogue against the server started by AppHost, in two rounds. First it sends
 * a rating with a typed email and checks both the success alert and the stored value, read back
 * straight from the server. Then it sends for an unknown listing and expects the server's error
 * text in the alert. Each round waits for the dialogue to close before reading the alert.
 */
package com.apps.phonebookireland.dialogue;

import static com.apps.phonebookireland.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.apps.phonebookireland.AppHost;
import com.apps.phonebookireland.R;
import com.apps.phonebookireland.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EnterEmailDialogueTest {

    @Test
    public void postsTheRatingWithTheTypedEmailAndShowsTheServersMessage() {
        AppHost.startServer();
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        new EnterEmailDialogue(activity, "2", "201").showemaildialogue();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmail)).setText("guest@example.com");
        dialog.findViewById(R.id.dialog_send_email).performClick();
        // The reply is not awaited in place, so the test polls until the dialogue is dismissed
        // before reading the alert.
        waitFor(() -> !dialog.isShowing());
        assertEquals("Thank you, your rating has been saved", AppHost.alertMessage());
        // This request goes straight to the server, so it checks what was stored rather than what
        // the screen showed. An empty page value asks for every listing in the category, and a
        // single rating of 2 averages to "2.0".
        assertTrue(AppHost.post("API=get_category_wise_listing&fk_category=2&page=").contains("\"rating\":\"2.0\""));

        new EnterEmailDialogue(activity, "4", "999").showemaildialogue();
        Dialog unknown = ShadowDialog.getLatestDialog();
        // No email is typed this time; the server checks only that the listing id exists, so it
        // fails with "Listing not found".
        unknown.findViewById(R.id.dialog_send_email).performClick();
        waitFor(() -> !unknown.isShowing());
        assertEquals("Listing not found", AppHost.alertMessage());
    }
}
