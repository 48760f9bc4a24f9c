/*
 * Robolectric tests that open each screen directly, act on it through clicks, typed fields and the
 * main looper, and check what results: loaded pages, toasts, dialogs, session flags and the next
 * started activity. The helpers at the end carry the shared checks: a failed field check must show
 * a toast and no new dialog, a passing one must show a ProgressDialog, and a screen that moves on
 * must have started the expected activity and be finishing.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that nothing in the app launches (job 23) and the terms of use, each opened on its own and doing what its code does. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void termsOfUseAndQuickStart() {
        // setupActivity drives the activity through create, start and resume, so its views and
        // click listeners exist before they are used.
        IntroTerms2Activity terms = Robolectric.setupActivity(IntroTerms2Activity.class);
        assertEquals("file:///android_asset/intro_terms_of_use.html",
                shadowOf((WebView) terms.findViewById(R.id.tou_webview)).getLastLoadedUrl());
        // Disagreeing must only show a dialog; the null check below confirms that nothing was
        // started as well.
        terms.findViewById(R.id.tou_disagree_button).performClick();
        assertTrue(Ui.dialogText().contains("requires acceptance of the Terms of Use"));
        assertNull(shadowOf(terms).getNextStartedActivity());
        terms.findViewById(R.id.tou_agree_button).performClick();
        assertTrue(SessionUtils.getInstance(terms).hasAcceptedFirstLaunchTerms());
        // getNextStartedActivity consumes the queued intent, so each screen's start can be checked
        // only once.
        assertStarted(GetStartedActivity.class, terms);

        QuickStartActivity quickStart = Robolectric.setupActivity(QuickStartActivity.class);
        // The flag is read before the click so the later true can only come from the continue
        // button.
        assertFalse(SessionUtils.getInstance(quickStart).isQuickStartShown());
        quickStart.findViewById(R.id.continue_button).performClick();
        assertTrue(SessionUtils.getInstance(quickStart).isQuickStartShown());
        assertStarted(LoginActivity.class, quickStart);
    }

    @Test
    public void resetPasswordAndActivationCheckTheirFields() {
        // Both screens take the address from the same extra, so one intent is copied for each and
        // given its own target class.
        Intent intent = new Intent().putExtra("email_address", "owner@test.example");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                new Intent(intent).setClass(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)).setup().get();
        assertTrue(Ui.text(reset.getWindow().getDecorView(), R.id.recovery_code_content).contains("owner@test.example"));
        View button = reset.findViewById(R.id.reset_password_button);
        // With every field empty, the recovery code is the first check that fails.
        assertToast(button, reset.getString(R.string.empty_recovery_code));
        type(reset, R.id.recovery_code, "K3Y9");
        type(reset, R.id.password, "abc12");
        type(reset, R.id.repassword, "abc12");
        // "abc12" has five characters and is refused for length; "abc123" below has six and gets
        // past it to the match check.
        assertToast(button, reset.getString(R.string.password_length));
        type(reset, R.id.password, "abc123");
        type(reset, R.id.repassword, "abc124");
        assertToast(button, reset.getString(R.string.no_match));
        type(reset, R.id.repassword, "abc123");
        // Only once code, length and matching passwords all hold does the click reach the progress
        // dialog.
        assertProgressAfterClick(button);

        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class,
                new Intent(intent).setClass(RuntimeEnvironment.getApplication(), ActivationActivity.class)).setup().get();
        assertTrue(Ui.text(activation.getWindow().getDecorView(), R.id.activation_content).contains("owner@test.example"));
        button = activation.findViewById(R.id.activation_button);
        assertToast(button, activation.getString(R.string.empty_activation_code));
        type(activation, R.id.activation_code, "123456");
        assertProgressAfterClick(button);
    }

    @Test
    public void registrationCompleteOpensHomeAsANewTaskAfterItsDelay() {
        RegistrationCompleteActivity complete = Robolectric.setupActivity(RegistrationCompleteActivity.class);
        // Right after setup nothing has started yet, which shows that the start waits on a delay.
        assertNull(shadowOf(complete).getNextStartedActivity());
        // Advancing the main looper by two seconds runs the delayed start, so the delay must be no
        // longer than that.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent home = assertStarted(HomeScreenActivity.class, complete);
        // Masking with the three flags checks that each one is set while allowing any other flags
        // on the intent.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(home.getBooleanExtra("EXIT", false));
    }

    @Test
    public void addChargerScreenAddsOrEdits() {
        // Opened with no extras, the screen is in add mode, with the add button text.
        AddChargerActivity add = Robolectric.setupActivity(AddChargerActivity.class);
        assertEquals(add.getString(R.string.add_charger_button_text), Ui.text(add.findViewById(R.id.add_charger), R.id.button_name));
        View button = add.findViewById(R.id.add_charger);
        // An empty charger id is checked before the password, so the id toast comes first.
        assertToast(button, add.getString(R.string.empty_charger_id));
        type(add, R.id.chargerid, "SC2000001");
        assertToast(button, add.getString(R.string.empty_charger_password));
        type(add, R.id.chargerpassword, "secret");
        assertProgressAfterClick(button);

        // Setting the boolean under BUNDLE_KEY puts the screen into edit mode, filled from the
        // code and name extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChargerActivity.class)
                .putExtra(HomeFragment.BUNDLE_KEY, true)
                .putExtra(HomeFragment.DEVICE_CODE_NAME, "SC2000001")
                .putExtra(HomeFragment.DEVICE_NAME, "Garage");
        AddChargerActivity edit = Robolectric.buildActivity(AddChargerActivity.class, intent).setup().get();
        assertEquals(edit.getString(R.string.edit_charger_heading), Ui.text(edit.getWindow().getDecorView(), R.id.add_charger_heading));
        assertEquals("SC2000001", Ui.text(edit.getWindow().getDecorView(), R.id.add_charger_code));
        // In edit mode the charger code is shown as text and the entry layout is hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.add_charger_layout).getVisibility());
        assertEquals("Garage", Ui.text(edit.getWindow().getDecorView(), R.id.charger_name));
        assertEquals(edit.getString(R.string.edit_charger_button), Ui.text(edit.findViewById(R.id.add_charger), R.id.button_name));
        // Edit mode skips the id and password checks, so the first click already shows progress.
        assertProgressAfterClick(edit.findViewById(R.id.add_charger));
        // The menu image in the action bar's custom view closes the screen.
        edit.getActionBar().getCustomView().findViewById(R.id.imageViewMenu).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void startGuideTogglesRowsAndRecordsTheQuickStart() {
        StartGuideActivity guide = Robolectric.setupActivity(StartGuideActivity.class);
        // The row's first child is the label whose colour shows whether the row is selected.
        TextView twelveVolts = (TextView) ((android.view.ViewGroup) guide.findViewById(R.id.twelveRL)).getChildAt(0);
        guide.findViewById(R.id.twelveRL).performClick();
        // Each click flips the row: white text when selected, black after a second click.
        assertEquals(Color.WHITE, twelveVolts.getCurrentTextColor());
        guide.findViewById(R.id.twelveRL).performClick();
        assertEquals(Color.BLACK, twelveVolts.getCurrentTextColor());

        // The second child of the car row is its icon, swapped between selected and plain
        // drawables.
        ImageView car = (ImageView) ((android.view.ViewGroup) guide.findViewById(R.id.carRL)).getChildAt(1);
        guide.findViewById(R.id.carRL).performClick();
        // getCreatedFromResId shows which drawable resource the image was built from.
        assertEquals(R.drawable.car_selected, shadowOf(car.getDrawable()).getCreatedFromResId());
        guide.findViewById(R.id.carRL).performClick();
        assertEquals(R.drawable.car, shadowOf(car.getDrawable()).getCreatedFromResId());

        assertProgressAfterClick(guide.findViewById(R.id.start_guide_button));
        assertTrue(SessionUtils.getInstance(guide).isQuickStartShown());
        // Going back from the guide leads to login rather than just closing.
        guide.onBackPressed();
        assertStarted(LoginActivity.class, guide);
    }

    /**
     * setText fires the field's text watchers as typing would, without a keyboard.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The latest dialog is captured before the click so that a failed check can be shown to open
     * no dialog of its own.
     */
    private static void assertToast(View button, String message) {
        Dialog before = ShadowDialog.getLatestDialog();
        button.performClick();
        // Only the newest toast is compared, so each call must expect the message of the first
        // check that fails.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * A click that passes every field check shows a progress dialog and no toast.
     */
    private static void assertProgressAfterClick(View button) {
        // Clearing earlier toasts lets the null check below see only what this click produced.
        ShadowToast.reset();
        button.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The dialog must still be showing, not just created and dismissed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Returns the started intent so callers can check its flags and extras.
     */
    private static Intent assertStarted(Class<? extends Activity> next, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The screen must also finish itself, so that going back does not return to it.
        assertTrue(from.isFinishing());
        return intent;
    }
}
