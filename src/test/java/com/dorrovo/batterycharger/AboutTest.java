/*
 * Drives a signed-in HomeScreenActivity under Robolectric to check the menu drawer and the About
 * screen. Each drawer entry but SETUP must swap the fragment in R.id.container without starting an
 * activity, while SETUP starts WhichProductActivity. On the About screen, the version text and the
 * website, phone and privacy links are checked through the intents they start. The two content
 * links are followed into AboutContentActivity, which is recreated once, checked for a single
 * fragment and its page, and closed by its back arrow.
 */
package com.dorrovo.batterycharger;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dorrovo.batterycharger.fragment.AboutFragment;
import com.dorrovo.batterycharger.fragment.AddChargerFragment;
import com.dorrovo.batterycharger.fragment.AddMonitorFragment;
import com.dorrovo.batterycharger.fragment.HomeFragment;
import com.dorrovo.batterycharger.fragment.ProfileFragment;
import com.galneren.smartcharger.R;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu drawer and the About screen with its pages and links (job 22). */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Built anew for every test by setUp; the helpers below read it instead of taking it as a
     * parameter.
     */
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests, so singletons left by an earlier test
        // would otherwise carry its session and devices into this one.
        AppTestSupport.resetSingletons();
        // setup() takes the activity through create, start and resume. It uses the intent that
        // TestAccounts.logIn returns for a newly created active account.
        home = Robolectric.buildActivity(HomeScreenActivity.class,
                TestAccounts.logIn(TestAccounts.newActiveAccount("menu1234"), "menu1234")).setup().get();
    }

    @Test
    public void menuDrawerReachesEverySection() {
        home.getActionBar().getCustomView().findViewById(R.id.imageViewMenu).performClick();
        // The drawer may still be opening, so the check only rules out the closed state.
        assertNotEquals(MenuDrawer.STATE_CLOSED, home.getMenuDrawer().getDrawerState());

        assertShown("HOME", HomeFragment.class);
        assertShown("ADD CHARGER", AddChargerFragment.class);
        assertShown("ADD MONITOR", AddMonitorFragment.class);
        assertShown("ACCOUNT", ProfileFragment.class);
        assertShown("ABOUT", AboutFragment.class);
        // SETUP is the one entry expected to leave the screen. The started intent is popped here,
        // so no later assertShown sees it.
        Ui.menu(home, "SETUP");
        assertEquals(WhichProductActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** In landscape the drawer's last rows are off screen. */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheMenuStillSwitchesSections() {
        // ACCOUNT comes first so that the HOME tap has to switch back from another section.
        assertShown("ACCOUNT", ProfileFragment.class);
        assertShown("HOME", HomeFragment.class);
    }

    @Test
    public void aboutShowsTheVersionPagesAndLinks() {
        Ui.menu(home, "ABOUT");
        View about = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Version 1.10", Ui.text(about, R.id.version));
        // On the About screen itself the content view stays hidden. Only AboutContentActivity
        // shows it, as the WebView that assertPage reads.
        assertEquals(View.GONE, about.findViewById(R.id.data_content).getVisibility());

        // Each click is followed at once by its own assertView. Popping the intent there keeps
        // each check from seeing an earlier link's intent.
        about.findViewById(R.id.company_website_link).performClick();
        assertView(Intent.ACTION_VIEW, "http://www.example.com");
        about.findViewById(R.id.company_phone).performClick();
        assertView(Intent.ACTION_DIAL, "tel:1-800-555-0100");
        about.findViewById(R.id.privacy_policy_link).performClick();
        // The privacy link's address comes from a string resource, so the test reads it the same
        // way and stays correct if the resource changes.
        assertView(Intent.ACTION_VIEW, home.getString(R.string.privacy_policy_url));

        about.findViewById(R.id.terms_condition_link).performClick();
        assertPage("TERMS_CONDITION", "Terms and Conditions", "terms.html");
        about.findViewById(R.id.acknowledgement_link).performClick();
        assertPage("ACKNOWLEDGEMENT", "Acknowledgements", "attributions.html");
    }

    /**
     * The entry text doubles as the failure message, so a failing entry is named in the report.
     */
    private void assertShown(String entry, Class<? extends Fragment> type) {
        Ui.menu(home, entry);
        assertTrue(entry, type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.container)));
        // getNextStartedActivity removes what it returns. A null here means that neither this tap
        // nor any earlier unchecked step started an activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private void assertView(String action, String uri) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    /** The About link opens AboutContentActivity on this page; its back arrow closes it. */
    private void assertPage(String selection, String heading, String asset) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The page is chosen by the "about" string extra, for example "TERMS_CONDITION".
        assertEquals(selection, intent.getStringExtra("about"));
        // The controller is kept rather than the activity, because recreate() replaces the
        // activity instance that get() returns.
        ActivityController<AboutContentActivity> turned = Robolectric.buildActivity(AboutContentActivity.class, intent).setup();
        // Turning the phone recreates the screen with its page once, not twice.
        turned.recreate();
        AboutContentActivity page = turned.get();
        // Exactly one fragment must remain. If the restored fragment were kept and onCreate added
        // another, the count here would be two.
        assertEquals(1, page.getSupportFragmentManager().getFragments().size());
        assertEquals(heading, Ui.text(page.getWindow().getDecorView(), R.id.about_heading));
        assertEquals("file:///android_asset/" + asset,
                shadowOf((WebView) page.findViewById(R.id.data_content)).getLastLoadedUrl());
        // The back arrow reuses the menu icon's id in the action bar's custom view; tapping it
        // must finish the page.
        page.getActionBar().getCustomView().findViewById(R.id.imageViewMenu).performClick();
        assertTrue(page.isFinishing());
    }
}
