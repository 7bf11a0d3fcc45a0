package com.apps.phonebookireland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.apps.phonebookireland.database.DBOpenHelper;
import com.apps.phonebookireland.utils.SharedPrefs;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import directoryservice.DirectoryServer;

/**
 * What the tests share: the directory service replacement (one for the whole run, at the URL
 * the build gives the app), the network switch, and waiting for the app's asynchronous work.
 */
public final class AppHost {

    private static DirectoryServer server;
    private static int port;

    private AppHost() {
    }

    /** Starts the replacement once, where the app's setting (given by the build) points. */
    public static synchronized void startServer() {
        if (server == null) {
            port = Integer.parseInt(System.getProperty("phonebook.api").replaceAll(".*:(\\d+)/.*", "$1"));
            server = serve();
        }
    }

    private static DirectoryServer serve() {
        try {
            return new DirectoryServer(port, Paths.get("stubs/data/directory.json")).start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the action with the server down, then brings it back on the same port. */
    public static synchronized void withServerDown(Runnable action) {
        server.stop();
        try {
            action.run();
        } finally {
            server = serve();
        }
    }

    /** Runs the action against a server holding the given data, then brings the usual one back. */
    public static void withData(String json, Runnable action) {
        withServerDown(() -> {
            DirectoryServer other;
            try {
                Path file = Files.createTempDirectory("directory").resolve("directory.json");
                Files.write(file, json.getBytes(StandardCharsets.UTF_8));
                other = new DirectoryServer(port, file).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            try {
                action.run();
            } finally {
                other.stop();
            }
        });
    }

    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The host's package has no signature; LoginActivity reads one. */
    public static void signPackage() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.apps.phonebookireland").signatures = new Signature[]{new Signature("0a0b")};
    }

    /** Cursors that DBOpenHelper opened and left open, as Android's CloseGuard records them. */
    public static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().filter(opened -> opened.getMessage().contains("AbstractCursor.close")
                && Arrays.stream(opened.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(DBOpenHelper.class.getName()))).count();
    }

    public static SharedPreferences prefs() {
        return SharedPrefs.getSharedPref();
    }

    /** Runs the requests held back so far (see ShadowPausedAsyncTask.overrideExecutor), then what their answers post. */
    public static void runHeld(List<Runnable> held) {
        List<Runnable> now = new ArrayList<>(held);
        held.clear();
        now.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper until done holds, failing after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the activity to start the given screen and returns its intent. */
    public static Intent waitForStarted(Activity activity, Class<? extends Activity> screen) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** The support AlertDialog shown last. */
    public static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String alertMessage() {
        return ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString();
    }

    /** Registers a user straight on the server, as another device would, and returns its id. */
    public static String registerUser(String name, String email, String password) {
        String answer = post("API=insert&var_username=" + encode(name) + "&var_email=" + encode(email)
                + "&var_password=" + encode(password) + "&var_rpassword=" + encode(password) + "&var_phone=0871234567&logintype=W");
        return userId(answer);
    }

    /** The int_glcode in a server answer carrying userdata. */
    public static String userId(String answer) {
        return answer.replaceAll(".*\"int_glcode\":\"(\\d+)\".*", "$1");
    }

    /** Stores a login for the user the way LoginActivity does. */
    public static void logIn(String id, String name, String email) {
        prefs().edit().putString("int_glcode", id).putString("var_username", name).putString("var_email", email)
                .putString("var_registertype", "normal").putString("var_phone", "0871234567").apply();
    }

    public static String post(String form) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.apiUrl() + "call").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] get(String url) throws IOException {
        return readAll(new URL(url).openStream());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
