/*
 * Walks a new user through every screen from splash to sign-out, handing the intent each screen
 * starts to the next through open, which asserts the target class and builds that activity. The
 * account is created through the app's own sign-up form and activated by opening the first
 * activation link found with TestAccounts.mailLink. TestAccounts.restartApp sits between phases,
 * so that what the splash screen decides afterwards rests only on what was stored. The second test
 * isolates the Remember me box: left untouched, the same restart routes back to LoginActivity.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.dorrovo.batterycharger.SignInTest.assertStarts;
import static com.dorrovo.batterycharger.SignInTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The whole sign-in journey of a new user, across a restart of the app, and the Remember me rule it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowTest {

    /**
     * The running Robolectric application, read after restarts to check the stored user.
     */
    private BatteryChargerApplication app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        // Read after resetSingletons so the test holds the same application object that restartApp
        // later re-creates in place.
        app = (BatteryChargerApplication) RuntimeEnvironment.getApplication();
        // Frames come at intervals, as on a phone: the how-to pages resize themselves after every layout.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void newUserSignsUpLogsInIsRememberedAcrossARestartAndLogsOut() throws Exception {
        // On a fresh state the splash screen goes to the first terms screen;
        // AppTestSupport.following yields the intent the splash activity started.
        IntroTerms1Activity terms = open(IntroTerms1Activity.class, AppTestSupport.following(Robolectric.setupActivity(SplashScreenActivity.class)));
        terms.findViewById(R.id.tos_agree_button).performClick();
        // Each hop reads the next started intent from the screen just clicked, so a screen that
        // starts nothing makes open fail on the null.
        IntroTerms2Activity termsOfUse = open(IntroTerms2Activity.class, shadowOf(terms).getNextStartedActivity());
        termsOfUse.findViewById(R.id.tou_agree_button).performClick();
        GetStartedActivity getStarted = open(GetStartedActivity.class, shadowOf(termsOfUse).getNextStartedActivity());
        getStarted.findViewById(R.id.get_started_button).performClick();
        WhichProductActivity which = open(WhichProductActivity.class, shadowOf(getStarted).getNextStartedActivity());
        which.findViewById(R.id.charger_button).performClick();
        HowToActivity tour = open(HowToActivity.class, shadowOf(which).getNextStartedActivity());
        ViewPager pager = tour.findViewById(R.id.pager);
        // Jumps to the last page, count minus one and without smooth scrolling, because only that
        // page's button leaves the tour; with four pages the index is 3.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        // Frames are paused in setUp, so the looper is advanced 100 ms to let the pager lay out
        // and resize before its button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tour.findViewById(R.id.button).performClick();

        // nanoTime makes the address new on every run, so the sign-up below is never refused as an
        // address already taken.
        String email = "new" + System.nanoTime() + "@test.example";
        LoginActivity login = open(LoginActivity.class, shadowOf(tour).getNextStartedActivity());
        // An unknown address on the first login screen leads to the registration form, which must
        // arrive with that address filled in.
        submit(login, R.id.login_button, R.id.emailaddress, email);
        RegistrationWithoutAddDevice form = open(RegistrationWithoutAddDevice.class, AppTestSupport.following(login));
        assertEquals(email, ((EditText) form.findViewById(R.id.emailaddress)).getText().toString());
        ((EditText) form.findViewById(R.id.password)).setText("Secret12");
        ((EditText) form.findViewById(R.id.repassword)).setText("Secret12");
        // Registration is refused until the terms box is ticked, as SignInTest shows.
        form.findViewById(R.id.agree_terms).performClick();
        form.findViewById(R.id.registration_button).performClick();
        AccountCreateSuccessActivity created = open(AccountCreateSuccessActivity.class, AppTestSupport.following(form));
        // Count 1 picks the first activation mail to this address; opening it must answer 200, and
        // only then can the login below succeed.
        TestAccounts.open(TestAccounts.mailLink(email, "activate", 1));

        // The home icon lives in the action bar's custom view, not in the activity layout.
        created.getActionBar().getCustomView().findViewById(R.id.imageViewHome).performClick();
        login = open(LoginActivity.class, shadowOf(created).getNextStartedActivity());
        submit(login, R.id.login_button, R.id.emailaddress, email);
        Login2Activity password = open(Login2Activity.class, AppTestSupport.following(login));
        ((CheckBox) password.findViewById(R.id.remember_me)).setChecked(true);
        submit(password, R.id.login_button, R.id.password, "Secret12");
        Intent home = AppTestSupport.following(password);
        assertStarts(HomeScreenActivity.class, home);
        // Runs the home screen through its whole lifecycle before the restart, so whatever it does
        // on start and stop has happened.
        Robolectric.buildActivity(HomeScreenActivity.class, home).setup().pause().stop().destroy();

        // In-memory state is dropped and the application re-created, so the user checked below can
        // only come from stored data.
        TestAccounts.restartApp();
        home = AppTestSupport.following(Robolectric.setupActivity(SplashScreenActivity.class));
        assertStarts(HomeScreenActivity.class, home);
        assertEquals(email, app.getUserDetails().getFoundryUserName());

        ActivityController<HomeScreenActivity> homeScreen = Robolectric.buildActivity(HomeScreenActivity.class, home).setup();
        // Lets anything the home screen posted during setup run; nothing it runs may start another
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(homeScreen.get()).getNextStartedActivity());
        homeScreen.get().findViewById(R.id.logout_text_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The logout prompt is found by the label of its positive button.
        confirmation("Yes").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarts(LoginActivity.class, AppTestSupport.following(homeScreen.get()));
        // Logging out clears both the stored login flag and the in-memory user details.
        assertFalse(SessionUtils.getInstance(app).isUserLoggedIn());
        assertNull(app.getUserDetails());

        // After logout, the second restart must route to login even though Remember me was ticked
        // earlier.
        homeScreen.pause().stop().destroy();
        TestAccounts.restartApp();
        assertStarts(LoginActivity.class, AppTestSupport.following(Robolectric.setupActivity(SplashScreenActivity.class)));
    }

    @Test
    public void withoutRememberMeARestartAsksForTheLoginAgain() throws Exception {
        // An already activated account, so the only variable here is the Remember me box.
        String email = TestAccounts.newActiveAccount("Secret12");
        // Terms and tour are marked done, so after the restart the splash route depends only on
        // the login state.
        SessionUtils.getInstance(app).setAcceptedFirstLaunchTerms(true);
        SessionUtils.getInstance(app).setQuickStartShown();
        // The email extra fills in the address; Remember me is not touched, unlike in
        // TestAccounts.logIn.
        Login2Activity login = Robolectric.buildActivity(Login2Activity.class,
                new Intent(app, Login2Activity.class).putExtra("email", email)).setup().get();
        submit(login, R.id.login_button, R.id.password, "Secret12");
        assertStarts(HomeScreenActivity.class, AppTestSupport.following(login));

        TestAccounts.restartApp();
        // Without Remember me the splash screen sends the user to LoginActivity, not to the home
        // screen.
        assertStarts(LoginActivity.class, AppTestSupport.following(Robolectric.setupActivity(SplashScreenActivity.class)));
    }

    /**
     * Asserts the intent targets the expected class, then builds that activity from the same
     * intent through setup, so its extras reach it.
     */
    private static <T extends Activity> T open(Class<T> expected, Intent intent) {
        assertStarts(expected, intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The showing dialog whose positive button says this. */
    private static AlertDialog confirmation(String positive) {
        // Scans every dialog shown so far, skipping those no longer showing or without a positive
        // button, and compares the button label as text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE) != null
                    && positive.contentEquals(((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).getText())) {
                return (AlertDialog) d;
            }
        }
        // No match fails the test instead of returning null.
        throw new AssertionError("no dialog with " + positive);
    }
}
