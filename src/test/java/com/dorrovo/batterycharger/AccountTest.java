/*
 * Tests the account section of HomeScreenActivity against the app's real requests. It shows a
 * stored profile, lands a new user on an empty profile and edits it, and walks the password dialog
 * through each refusal before a change. A change made while the screen is recreated must leave no
 * alert behind, and deleting the account must log out and free its charger's serial. Each test
 * creates its own active account, and setUp drops the app's singletons first. The helpers at the
 * end find fragments and wait for the profile fetch. They idle the main looper so fragment
 * transactions and synchronous alerts take effect before a check.
 */
package com.dorrovo.batterycharger;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.fragment.PasswordChangeFragment;
import com.dorrovo.batterycharger.fragment.PasswordRulesFragment;
import com.dorrovo.batterycharger.fragment.ProfileFragment;
import com.dorrovo.batterycharger.fragment.ProfileUpdateFragment;
import com.dorrovo.batterycharger.model.BatteryCharger;
import com.dorrovo.batterycharger.model.DeviceManager;
import com.dorrovo.batterycharger.rest.ProfileUpdateRequester;
import com.dorrovo.batterycharger.rest.RegisterChargerRequester;
import com.dorrovo.batterycharger.rest.UserSearchRequester;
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
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen: view (job 17) and edit (job 18) the profile, change the password (job 19), delete the account (job 21). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The application Robolectric creates is the app's own class, so the requesters can be built
     * on it directly.
     */
    private final BatteryChargerApplication app = (BatteryChargerApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void accountEntryShowsTheStoredProfile() throws Exception {
        String email = TestAccounts.newActiveAccount("view1234");
        TestAccounts.logIn(email, "view1234");
        // The profile is filled in through the requester before Home opens. The test expects 0 as
        // its result.
        assertEquals(0, new ProfileUpdateRequester(app).requestProfileUpdate("Ada", "Lovelace", "5550100", "10115"));

        HomeScreenActivity home = home(email, "view1234");
        // With every profile field set, Home opens on HomeFragment, unlike a new account, which
        // lands on its profile.
        assertTrue(shown(home) instanceof HomeFragment);
        // An expired sign-in token is refreshed before the profile is fetched.
        app.getUserDetails().setSearsSSOAuthTokenExpiration("");
        Ui.menu(home, "ACCOUNT");
        // profile() waits for the fetch, not just for the fragment, so the field checks that
        // follow don't read an empty form.
        View profile = profile(home);
        assertEquals("Ada", Ui.text(profile, R.id.first_name));
        assertEquals("Lovelace", Ui.text(profile, R.id.last_name));
        assertEquals("5550100", Ui.text(profile, R.id.phone_number));
        assertEquals("10115", Ui.text(profile, R.id.zip_code));
    }

    @Test
    public void newUserLandsOnTheProfileAndEditsIt() throws Exception {
        // A new account has no profile fields, so UserDetails counts it as pending an update and
        // Home opens on the profile.
        HomeScreenActivity home = home(TestAccounts.newActiveAccount("edit1234"), "edit1234");
        View profile = profile(home);
        assertEquals("", Ui.text(profile, R.id.first_name));

        profile.findViewById(R.id.profile_edit_button).performClick();
        // The edit dialog is a fragment, found among all fragments after the looper runs, since it
        // is not in R.id.container.
        View edit = dialogFragment(home, ProfileUpdateFragment.class);
        type(edit, R.id.first_name, "Grace");
        type(edit, R.id.last_name, "Hopper");
        type(edit, R.id.phone_number, "5550199");
        type(edit, R.id.zip_code, "20500");
        edit.findViewById(R.id.ok_textview).performClick();
        // The update goes over the network on another thread, so the alert is polled for instead
        // of checked right away.
        Ui.waitFor("the success alert", () -> Ui.dialogText().contains("Profile updated"));
        // Closing the dialog fetches the profile from the server again.
        Ui.waitFor("the new values", () -> Ui.text(profile, R.id.first_name).equals("Grace"));
        // These are checked only after the first name changed, which shows that the second fetch
        // has been applied.
        assertEquals("Hopper", Ui.text(profile, R.id.last_name));
        assertEquals("5550199", Ui.text(profile, R.id.phone_number));
        assertEquals("20500", Ui.text(profile, R.id.zip_code));
    }

    @Test
    public void passwordChangeChecksItsRulesAndOnlyTheNewPasswordLogsIn() throws Exception {
        String email = TestAccounts.newActiveAccount("first123");
        HomeScreenActivity home = home(email, "first123");
        profile(home).findViewById(R.id.password_edit_button).performClick();
        View change = dialogFragment(home, PasswordChangeFragment.class);

        change.findViewById(R.id.password_rules_textview).performClick();
        // The rules dialog opens on top of the password dialog, which stays open for the attempts
        // that follow.
        View rules = dialogFragment(home, PasswordRulesFragment.class);
        assertTrue(Ui.texts(rules).contains(home.getString(R.string.password_rules)));
        rules.findViewById(R.id.ok_textview).performClick();
        Ui.idle();
        // Its OK button must remove the rules dialog from the fragment manager, not merely hide
        // it.
        assertNull(fragment(home, PasswordRulesFragment.class));

        // The same dialog is reused for each attempt, in this order: wrong current password, new
        // password failing the rules, mismatched confirmation, then a valid change. Each refusal
        // appears right after the looper runs, and only the last waits for the server.
        changePassword(change, "wrong999", "second45", "second45");
        assertTrue(Ui.dialogText().contains("Wrong current password"));
        changePassword(change, "first123", "weak", "weak");
        assertTrue(Ui.dialogText().contains(home.getString(R.string.password_rules)));
        changePassword(change, "first123", "second45", "second46");
        assertTrue(Ui.dialogText().contains("New password and confirm is different"));
        changePassword(change, "first123", "second45", "second45");
        Ui.waitFor("the success alert", () -> Ui.dialogText().contains("Password changed successfully."));

        // A new login screen is built with the email as an extra, so only the password field has
        // to be typed.
        Login2Activity login = Robolectric.buildActivity(Login2Activity.class,
                new Intent(app, Login2Activity.class).putExtra("email", email)).setup().get();
        type(login.getWindow().getDecorView(), R.id.password, "first123");
        login.findViewById(R.id.login_button).performClick();
        Ui.waitFor("the login failure", () -> Ui.dialogText().contains("Login failed."));
        // A failed login must not move on to any other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Signing in with the new password completes the check that only it now works.
        TestAccounts.logIn(email, "second45");
    }

    /** The screen that comes back loads the profile again; the answers meant for the old one reach nothing. */
    @Test
    public void turningThePhoneWhileTheProfileUpdatesOrThePasswordChangesLeavesTheAnswersToNoGoneScreen() throws Exception {
        Intent signedIn = TestAccounts.logIn(TestAccounts.newActiveAccount("turn1234"), "turn1234");
        ActivityController<HomeScreenActivity> turned = Robolectric.buildActivity(HomeScreenActivity.class, signedIn).setup();
        profile(turned.get()).findViewById(R.id.profile_edit_button).performClick();
        View edit = dialogFragment(turned.get(), ProfileUpdateFragment.class);
        type(edit, R.id.first_name, "Grace");
        // The log length is noted before the tap, so awaitAnswer waits for an answer to this
        // request and not an earlier /foundry/user entry.
        int from = TestAccounts.logLength();
        edit.findViewById(R.id.ok_textview).performClick();
        // The screen is recreated before the answer arrives, so the answer meant for the dialog
        // finds its activity gone.
        turned.recreate();
        TestAccounts.awaitAnswer(from, "/foundry/user");
        // No success alert may appear from a screen that no longer exists.
        assertFalse(Ui.dialogText().contains("Profile updated"));

        // After recreate, turned.get() is the new activity, whose own profile fetch must finish
        // before the password button is used.
        profile(turned.get()).findViewById(R.id.password_edit_button).performClick();
        View change = dialogFragment(turned.get(), PasswordChangeFragment.class);
        type(change, R.id.current_password, "turn1234");
        type(change, R.id.new_password, "second45");
        type(change, R.id.confirm_password, "second45");
        from = TestAccounts.logLength();
        change.findViewById(R.id.ok_textview).performClick();
        turned.recreate();
        TestAccounts.awaitAnswer(from, "/foundry/user");
        assertFalse(Ui.dialogText().contains("Password changed"));
    }

    @Test
    public void deletingTheAccountRemovesItsDevicesUserAndAccount() throws Exception {
        String email = TestAccounts.newActiveAccount("gone1234");
        Intent signedIn = TestAccounts.logIn(email, "gone1234");
        // The nanoTime suffix gives a serial not used by any earlier run, so registration cannot
        // fail as already taken.
        String serial = "SC20" + System.nanoTime();
        assertEquals(0, new RegisterChargerRequester(app).requestRegisterCharger(serial, "1234", "Garage"));

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class, signedIn).setup().get();
        // Deletion is started only once the device list has loaded, so the account has a device to
        // remove along with it.
        Ui.waitFor("the device list", () -> DeviceManager.getInstance(app).getDevicesListForClass(BatteryCharger.class).size() == 1);
        profile(home).findViewById(R.id.delete_account_text_button).performClick();
        assertTrue(Ui.dialogText().contains("Are you sure you want to delete your account?"));
        // The positive button confirms the question; the second positive click below only
        // acknowledges the result alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor("the deletion", () -> Ui.dialogText().contains("account has been deleted"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        // Acknowledging the result sends the user to LoginActivity, finishes Home and clears the
        // session.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(SessionUtils.getInstance(app).isUserLoggedIn());

        assertEquals(0, new UserSearchRequester(app).sendUserSearchRequest(email));
        // The search request itself is expected to return 0. The result code it leaves on the
        // application is then compared with 1003.
        assertEquals(1003, app.getUserSearchResultCode());
        // The charger left the server with the account, so another account may register it.
        String other = TestAccounts.newActiveAccount("next1234");
        TestAccounts.logIn(other, "next1234");
        // Registering the same serial under another account succeeds only if the deletion also
        // removed the device.
        assertEquals(0, new RegisterChargerRequester(app).requestRegisterCharger(serial, "1234", "Garage"));
    }

    private static HomeScreenActivity home(String email, String password) throws Exception {
        return Robolectric.buildActivity(HomeScreenActivity.class, TestAccounts.logIn(email, password)).setup().get();
    }

    private static Fragment shown(HomeScreenActivity home) {
        // Only the fragment in the main container; dialog fragments are found through fragment()
        // instead.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The profile screen's view, once the profile has been fetched. */
    private static View profile(HomeScreenActivity home) throws InterruptedException {
        // The password field shows eight asterisks only after the fetched profile is bound, so
        // this waits for the data as well as the fragment.
        Ui.waitFor("the profile", () -> shown(home) instanceof ProfileFragment
                && Ui.text(shown(home).getView(), R.id.password).equals("********"));
        return shown(home).getView();
    }

    private static Fragment fragment(HomeScreenActivity home, Class<? extends Fragment> type) {
        // Returns the first fragment of the type in the manager's list, or null if none is
        // attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static View dialogFragment(HomeScreenActivity home, Class<? extends Fragment> type) {
        // Running the looper first commits the pending show of the dialog fragment; without it,
        // fragment() could return null here.
        Ui.idle();
        return fragment(home, type).getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Sets all three fields every time, so text left from an earlier attempt cannot leak into the
     * next one.
     */
    private static void changePassword(View change, String current, String next, String confirm) throws InterruptedException {
        type(change, R.id.current_password, current);
        type(change, R.id.new_password, next);
        type(change, R.id.confirm_password, confirm);
        change.findViewById(R.id.ok_textview).performClick();
        // Idling is enough for the checks done before any request; a request's answer has to be
        // waited for by the caller.
        Ui.idle();
    }
}
