/*
 * Tests one sign-in behaviour per method: splash routing, the server keyword on the login screen,
 * pending and resend mails, refused logins, the order of sign-up checks, rotation during sign-up,
 * forgot password and a missing connection. Most tests type and click through submit, then read
 * the latest toast or wait for a titled alert with TestAccounts.awaitDialog. Mail links and server
 * answers are read back from the log that TestAccounts scans, so each test's addresses carry
 * nanoTime to stay distinct. submit and assertStarts are package-level because SignInFlowTest
 * imports them. The last test swaps the process-wide default HTTPS socket factory for NoNetwork
 * and restores it in finally.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrovo.batterycharger.rest.CreateAccountRequester;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;
import com.valvaro.smartcharger.BatteryChargerApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static com.dorrovo.batterycharger.TestAccounts.awaitDialog;
import static com.dorrovo.batterycharger.TestAccounts.mailLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash routing, the server switch, the account check, resend, log-in refusals, sign-up checks and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The running Robolectric application, used for strings, the URL base and SessionUtils.
     */
    private BatteryChargerApplication app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        app = (BatteryChargerApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashSendsToGetStartedUntilTheTourIsDoneThenToLogin() throws Exception {
        // With the terms accepted but the tour not marked shown, the splash goes to GetStarted;
        // marking the tour shown moves the same splash to Login.
        SessionUtils.getInstance(app).setAcceptedFirstLaunchTerms(true);
        assertStarts(GetStartedActivity.class, AppTestSupport.following(Robolectric.setupActivity(SplashScreenActivity.class)));
        SessionUtils.getInstance(app).setQuickStartShown();
        assertStarts(LoginActivity.class, AppTestSupport.following(Robolectric.setupActivity(SplashScreenActivity.class)));
    }

    @Test
    public void devserverAndProdserverTypedAsEmailSwitchTheHosts() throws Exception {
        // Expected twice: after typing the keyword, and again when a fresh login screen opens
        // while the dev setting holds.
        String devToast = "Now using DEV server. Enter 'prodserver' to switch back to default (production) server.";
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The keyword is handled before any account lookup, so no next screen is started.
        submit(login, R.id.login_button, R.id.emailaddress, "devserver");
        assertEquals(devToast, ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.stag.assure.example", app.getSearsUrlBase());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Cleared so the toast read next can only come from the login screen opened below.
        ShadowToast.reset();
        login = Robolectric.setupActivity(LoginActivity.class);
        // A newly opened login screen repeats the dev toast, so the switch outlasts the screen
        // that made it.
        assertEquals(devToast, ShadowToast.getTextOfLatestToast());
        // Mixed case still switches back, so the keyword match ignores case.
        submit(login, R.id.login_button, R.id.emailaddress, "ProdServer");
        assertEquals("Now using PRODUCTION server", ShadowToast.getTextOfLatestToast());
        assertEquals("https://www.test.assure.example", app.getSearsUrlBase());
    }

    @Test
    public void pendingAccountGetsTheVerificationDialogWhoseResendMailsAgain() throws Exception {
        String email = "pending" + System.nanoTime() + "@test.example";
        // Zero from requestAccountCreation is the success result; the account stays pending
        // because no activation link is opened.
        assertEquals(0, new CreateAccountRequester(app).requestAccountCreation(email, "Secret12"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        submit(login, R.id.login_button, R.id.emailaddress, email);
        // The negative button of the pending dialog asks for the mail again.
        awaitDialog("Account Verification Pending").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitDialog("Sent e-mail again.");
        // Count 2 demands a second activation mail, the one produced by the resend, and opening it
        // must answer 200.
        TestAccounts.open(mailLink(email, "activate", 2));
        // A pending account starts no next screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void accountCreatedScreenResendsTheMailUntilTheAccountIsActive() throws Exception {
        String email = "created" + System.nanoTime() + "@test.example";
        assertEquals(0, new CreateAccountRequester(app).requestAccountCreation(email, "Secret12"));
        Intent intent = new Intent(app, AccountCreateSuccessActivity.class).putExtra("emailAddress", email);
        AccountCreateSuccessActivity created = Robolectric.buildActivity(AccountCreateSuccessActivity.class, intent).setup().get();
        // The address passed as the emailAddress extra is shown on the screen.
        assertEquals(email, ((TextView) created.findViewById(R.id.email_address)).getText().toString());

        created.findViewById(R.id.resend_verification_email).performClick();
        // awaitDialog returns only a dialog first shown after it is called, so each wait needs a
        // dialog the click itself produced.
        awaitDialog("Sent e-mail again.").dismiss();
        // Opening the second link activates the account, so the next resend is refused.
        TestAccounts.open(mailLink(email, "activate", 2));

        created.findViewById(R.id.resend_verification_email).performClick();
        awaitDialog("Request to send another e-mail failed.");
    }

    @Test
    public void refusedLoginsSayLoginFailedAndStoreNoUser() throws Exception {
        String email = TestAccounts.newActiveAccount("Secret12");
        String pending = "pending" + System.nanoTime() + "@test.example";
        assertEquals(0, new CreateAccountRequester(app).requestAccountCreation(pending, "Secret12"));
        // Three refusals: a wrong password on an active account, an address without an account and
        // the right password on an account never activated; each must end in the same dialog.
        String[][] refused = {{email, "Wrong123"}, {"nobody" + System.nanoTime() + "@test.example", "Secret12"}, {pending, "Secret12"}};
        for (String[] attempt : refused) {
            // A fresh activity per attempt, torn down afterwards, so one attempt's dialog or
            // started intent cannot satisfy the next.
            ActivityController<Login2Activity> login = Robolectric.buildActivity(Login2Activity.class,
                    new Intent(app, Login2Activity.class).putExtra("email", attempt[0])).setup();
            submit(login.get(), R.id.login_button, R.id.password, attempt[1]);
            awaitDialog("Login failed.").dismiss();
            assertNull(shadowOf(login.get()).getNextStartedActivity());
            login.pause().stop().destroy();
        }
        // No refused attempt left a logged-in session.
        assertFalse(SessionUtils.getInstance(app).isUserLoggedIn());

        // Without an email extra the address is empty, so that check fires first even though a
        // password is typed.
        Login2Activity login = Robolectric.setupActivity(Login2Activity.class);
        submit(login, R.id.login_button, R.id.password, "Secret12");
        assertEquals(app.getString(R.string.empty_email_address), ShadowToast.getTextOfLatestToast());
        // The address is filled in first, so clearing the password reaches the empty-password
        // check.
        submit(login, R.id.login_button, R.id.emailaddress, email);
        submit(login, R.id.login_button, R.id.password, "");
        assertEquals(app.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpChecksEachFieldThenRefusesATakenEmail() throws Exception {
        String taken = TestAccounts.newActiveAccount("Secret12");
        RegistrationWithoutAddDevice form = Robolectric.setupActivity(RegistrationWithoutAddDevice.class);
        int button = R.id.registration_button;
        // Each submit fixes one field and uncovers the next check, so the toasts trace the order:
        // empty address, bad format, empty password, mismatch, password rules, mismatch, terms.
        submit(form, button, R.id.emailaddress, "");
        assertEquals(app.getString(R.string.empty_email_address), ShadowToast.getTextOfLatestToast());
        submit(form, button, R.id.emailaddress, "not-an-address");
        assertEquals(app.getString(R.string.empty_email_address_format), ShadowToast.getTextOfLatestToast());
        submit(form, button, R.id.emailaddress, taken);
        assertEquals(app.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        // With the confirmation still empty, the mismatch check comes before the password rules.
        submit(form, button, R.id.password, "abc");
        assertEquals(app.getString(R.string.no_match_password_confrim), ShadowToast.getTextOfLatestToast());
        // abc now matches its confirmation but breaks the password rules.
        submit(form, button, R.id.repassword, "abc");
        assertEquals(app.getString(R.string.password_rules), ShadowToast.getTextOfLatestToast());
        // A new password breaks the match again until the confirmation is retyped.
        submit(form, button, R.id.password, "Secret12");
        assertEquals(app.getString(R.string.no_match_password_confrim), ShadowToast.getTextOfLatestToast());
        submit(form, button, R.id.repassword, "Secret12");
        assertEquals(app.getString(R.string.terms_n_condition_accept), ShadowToast.getTextOfLatestToast());

        // The taken address passes every local check and is refused only by the server.
        form.findViewById(R.id.agree_terms).performClick();
        form.findViewById(button).performClick();
        AlertDialog alert = awaitDialog("Account not created");
        assertEquals("User with that email is already exists", shadowOf(alert).getMessage().toString());
        // A refused sign-up leaves the form open.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void turningThePhoneWhileTheAccountIsMadeOpensNothingFromTheGoneForm() throws Exception {
        ActivityController<RegistrationWithoutAddDevice> turned = Robolectric.buildActivity(RegistrationWithoutAddDevice.class).setup();
        RegistrationWithoutAddDevice form = turned.get();
        ((EditText) form.findViewById(R.id.emailaddress)).setText("turn" + System.nanoTime() + "@test.example");
        ((EditText) form.findViewById(R.id.password)).setText("Secret12");
        ((EditText) form.findViewById(R.id.repassword)).setText("Secret12");
        form.findViewById(R.id.agree_terms).performClick();
        // Log length before the click, so awaitAnswer looks only at lines the sign-up adds.
        int from = TestAccounts.logLength();
        form.findViewById(R.id.registration_button).performClick();
        // Recreate replaces the activity while the sign-up request is still in flight, as turning
        // the phone does.
        turned.recreate();
        // Waits until the signup request is answered and its result delivered to the main thread.
        TestAccounts.awaitAnswer(from, "/foundry/signup");
        // The replaced form must not start the success screen once the answer lands.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordMailsAResetLinkWhoseNewPasswordLogsIn() throws Exception {
        String email = TestAccounts.newActiveAccount("Secret12");
        Login2Activity login = Robolectric.buildActivity(Login2Activity.class,
                new Intent(app, Login2Activity.class).putExtra("email", email)).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        // The forgot-password link starts the next screen directly, without a dialog.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertStarts(ForgotPasswordActivity.class, next);

        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
        // The address is carried over from the login screen.
        assertEquals(email, ((EditText) forgot.findViewById(R.id.emailaddress)).getText().toString());
        // An unknown address makes the reset request fail with a server error dialog.
        submit(forgot, R.id.forgot_password_button, R.id.emailaddress, "nobody" + System.nanoTime() + "@test.example");
        awaitDialog("Server Error").dismiss();

        submit(forgot, R.id.forgot_password_button, R.id.emailaddress, email);
        awaitDialog("Password Reset Request Succeeded").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the button's handler run, after which the screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forgot.isFinishing());

        // The reset page's text ends in the new password after its last space, and logIn fails
        // unless that password reaches the home screen.
        String page = TestAccounts.open(mailLink(email, "reset-password", 1));
        TestAccounts.logIn(email, page.substring(page.lastIndexOf(' ') + 1));
    }

    @Test
    public void withoutAConnectionEachStepSaysTheServerCannotBeReached() throws Exception {
        String email = TestAccounts.newActiveAccount("Secret12");
        // Signed in with Remember me while the network still works, so the home screen has a user
        // whose data it tries to fetch.
        Intent home = TestAccounts.logIn(email, "Secret12");
        SessionUtils.getInstance(app).setAcceptedFirstLaunchTerms(true);
        SessionUtils.getInstance(app).setQuickStartShown();
        // The default factory is static and shared with every later test, so it is kept for the
        // finally block.
        SSLSocketFactory network = HttpsURLConnection.getDefaultSSLSocketFactory();
        // HttpsURLConnections created after this use NoNetwork by default, so each of their
        // connects throws.
        HttpsURLConnection.setDefaultSSLSocketFactory(new NoNetwork());
        try {
            // Home right after the log-in: the profile and the device list say they failed.
            Robolectric.buildActivity(HomeScreenActivity.class, home).setup();
            // Both failures must appear; waitFor checks all visible text of any showing dialog,
            // not only titles.
            for (String failure : new String[] {"Could not retrieve user profile", "Cannot connect to server."}) {
                Ui.waitFor(failure, () -> ShadowDialog.getShownDialogs().stream()
                        .anyMatch(d -> d.isShowing() && Ui.texts(d.getWindow().getDecorView()).contains(failure)));
            }

            TestAccounts.restartApp();
            // With the connection gone, the restart lands on Login here even though Remember me
            // was ticked.
            assertStarts(LoginActivity.class, AppTestSupport.following(Robolectric.setupActivity(SplashScreenActivity.class)));

            // Each later screen is tried once, and each must show its own failure dialog.
            submit(Robolectric.setupActivity(LoginActivity.class), R.id.login_button, R.id.emailaddress, email);
            awaitDialog("Server Error").dismiss();

            Login2Activity login = Robolectric.buildActivity(Login2Activity.class,
                    new Intent(app, Login2Activity.class).putExtra("email", email)).setup().get();
            submit(login, R.id.login_button, R.id.password, "Secret12");
            awaitDialog("Login failed.").dismiss();

            // The new address is built from the old one, so no second nanoTime is needed.
            RegistrationWithoutAddDevice form = Robolectric.buildActivity(RegistrationWithoutAddDevice.class,
                    new Intent(app, RegistrationWithoutAddDevice.class).putExtra("email", "new" + email)).setup().get();
            ((EditText) form.findViewById(R.id.password)).setText("Secret12");
            ((EditText) form.findViewById(R.id.repassword)).setText("Secret12");
            form.findViewById(R.id.agree_terms).performClick();
            form.findViewById(R.id.registration_button).performClick();
            awaitDialog("Server Error").dismiss();

            submit(Robolectric.setupActivity(ForgotPasswordActivity.class), R.id.forgot_password_button, R.id.emailaddress, email);
            awaitDialog("Server Error").dismiss();

            // The resend failure has its own title, not Server Error.
            Robolectric.buildActivity(AccountCreateSuccessActivity.class, new Intent(app, AccountCreateSuccessActivity.class)
                    .putExtra("emailAddress", email)).setup().get().findViewById(R.id.resend_verification_email).performClick();
            awaitDialog("Request to send another e-mail failed.");
        } finally {
            // Restored even when an assertion fails, so later tests get a working network.
            HttpsURLConnection.setDefaultSSLSocketFactory(network);
        }
    }

    /** Types the text into the field, then clicks the button. */
    static void submit(Activity activity, int button, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
    }

    static void assertStarts(Class<? extends Activity> expected, Intent started) {
        // A null intent compares as null, so a missing start fails with the expected class name
        // instead of a NullPointerException.
        assertEquals(expected.getName(), started == null ? null : started.getComponent().getClassName());
    }

    /** The phone without a connection: every HTTPS connection the app opens fails. */
    private static final class NoNetwork extends SSLSocketFactory {
        /**
         * No cipher suites are offered, since no connection ever reaches a handshake.
         */
        public String[] getDefaultCipherSuites() {
            return new String[0];
        }

        public String[] getSupportedCipherSuites() {
            return new String[0];
        }

        /**
         * Every overload below delegates here, so each socket request throws SocketException.
         */
        public Socket createSocket() throws IOException {
            throw new SocketException("Network is unreachable");
        }

        /**
         * Layering over an existing socket fails too, so even a connection through a proxy tunnel
         * cannot succeed.
         */
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return createSocket();
        }

        public Socket createSocket(String host, int port) throws IOException {
            return createSocket();
        }

        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
            return createSocket();
        }

        public Socket createSocket(InetAddress host, int port) throws IOException {
            return createSocket();
        }

        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
            return createSocket();
        }
    }
}
