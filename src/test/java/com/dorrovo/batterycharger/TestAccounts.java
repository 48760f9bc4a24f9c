package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorrovo.batterycharger.rest.CreateAccountRequester;
import com.galneren.smartcharger.R;
import com.valvaro.smartcharger.BatteryChargerApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Accounts on the stand-in for the tests, made and signed in through the app's own code. */
public final class TestAccounts {

    /** The stand-in's log: each answer it gives and each mail it sends, a line each. */
    static final Path LOG = Paths.get("target/stubs/standin.log");

    /**
     * Only static helpers; the class is never instantiated.
     */
    private TestAccounts() {
    }

    /** A new, activated account on the stand-in, made through the app's own sign-up request and the activation link in the stand-in's log; returns its e-mail. */
    public static String newActiveAccount(String password) throws Exception {
        String email = "user" + System.nanoTime() + "@test.example";
        // The account is made through the app's own requester, so the request is exactly what the
        // app sends.
        assertEquals(0, new CreateAccountRequester(RuntimeEnvironment.getApplication()).requestAccountCreation(email, password));
        open(mailLink(email, "activate", 1));
        return email;
    }

    /** Signs in through Login2Activity as a user does (e-mail, password, Remember me, Login) and returns the started HomeScreenActivity's intent (or fails). */
    public static Intent logIn(String email, String password) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login2Activity.class).putExtra("email", email);
        ActivityController<Login2Activity> controller = Robolectric.buildActivity(Login2Activity.class, intent).setup();
        Login2Activity login = controller.get();
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember_me)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        Intent home = AppTestSupport.following(login);
        assertNotNull("no screen after login", home);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // The login screen is torn down so it does not outlive the returned intent.
        controller.pause().stop().destroy();
        return home;
    }

    /** A new start of the app's process: the stored preferences stay, the in-memory state goes and the application is created again. */
    static void restartApp() throws Exception {
        AppTestSupport.resetSingletons();
        BatteryChargerApplication app = (BatteryChargerApplication) RuntimeEnvironment.getApplication();
        // The user and the search result code are cleared by hand before onCreate runs again.
        // Stored preferences are left untouched.
        app.setUser(null);
        app.setUserSearchResultCode(0);
        app.onCreate();
    }

    /** The link of the count-th mail of this route ("activate", "reset-password") to the address, waiting up to thirty seconds for it. */
    static String mailLink(String email, String route, int count) throws Exception {
        // 300 tries, 100 ms apart, make about thirty seconds.
        for (int i = 0; i < 300; i++) {
            List<String> links = Files.readAllLines(LOG).stream()
                    .filter(l -> l.startsWith("MAIL to=" + email.toLowerCase() + " ") && l.contains("/foundry/" + route + "?"))
                    .map(l -> l.substring(l.indexOf(" link=") + 6)).toList();
            if (links.size() >= count) {
                // count starts at 1.
                return links.get(count - 1);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + route + " mail to " + email);
    }

    /** How many lines the stand-in has logged so far. */
    static int logLength() throws IOException {
        return Files.readAllLines(LOG).size();
    }

    /** Waits up to thirty seconds for the stand-in to log, after that many lines, its answer to a request ending in this path, then lets the answer land. */
    static void awaitAnswer(int from, String path) throws Exception {
        for (int i = 0; i < 300; i++) {
            // skip(from) ignores answers logged before the request; " -> " marks an answer line.
            if (Files.readAllLines(LOG).stream().skip(from).anyMatch(l -> l.contains(path + " -> "))) {
                Ui.settle();
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no answer to " + path);
    }

    /** Opens a link as the mail's reader does; returns the page, failing unless it answers 200. */
    static String open(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // The link is passed as the message, so a failure shows which link it was.
        assertEquals(link, 200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The alert (not a progress dialog) with this title that shows next, letting the looper and worker threads run for up to thirty seconds. */
    static AlertDialog awaitDialog(String title) throws InterruptedException {
        // Dialogs already shown are excluded, so an earlier alert with the same title, such as a
        // repeated "Server Error", is not matched again.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = 0; i < 300; i++) {
            // The main looper moves 100 ms, then the thread sleeps 100 ms in real time, so both
            // main-thread tasks and worker threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it has to be ruled out by name.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && !before.contains(d)
                        && title.contentEquals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                    return (AlertDialog) d;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog \"" + title + "\"");
    }
}
