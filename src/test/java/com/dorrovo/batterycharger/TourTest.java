/*
 * Robolectric tests that drive the first-launch screens: the terms screen, then the product choice
 * and the paged how-to screens that follow it. Each test builds activities, clicks their real
 * views and reads the intent the activity's shadow records as started, instead of launching the
 * next screen. The helper howTo clicks a product button and builds HowToActivity from the recorded
 * intent. page and pageText move the pager and run the main looper before reading a page, and
 * lastPageButton clicks the button on the final page.
 */
package com.dorrovo.batterycharger;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrovo.batterycharger.fragment.HowToFragment3;
import com.dorrovo.batterycharger.util.SessionUtils;
import com.galneren.smartcharger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro terms (job 2) and the tour through the product choice and the how-to pages (job 3). */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        // Frames come at intervals, as on a phone: the how-to pages resize themselves after every layout.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Covers both ways out of the terms screen: Disagree shows a refusal dialog without starting
     * anything or recording acceptance, and the privacy link in the bundled page is handled by the
     * app instead of the WebView.
     */
    @Test
    public void disagreeingBlocksAndThePrivacyLinkOpensTheAboutContent() throws Exception {
        IntroTerms1Activity intro = Robolectric.setupActivity(IntroTerms1Activity.class);
        intro.findViewById(R.id.tos_disagree_button).performClick();
        assertTrue(Ui.dialogText().contains("requires acceptance of the Terms of Service"));
        // A null here means the click started no activity.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertFalse(SessionUtils.getInstance(intro).hasAcceptedFirstLaunchTerms());

        WebView terms = intro.findViewById(R.id.tos_webview);
        assertEquals("file:///android_asset/intro_terms_of_service.html", shadowOf(terms).getLastLoadedUrl());
        String page;
        // The href is read from the asset itself, so the test follows whatever privacy link the
        // page really holds.
        try (InputStream in = intro.getAssets().open("intro_terms_of_service.html")) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Captures the whole quoted href value that contains privacy-policy; find must succeed or
        // the page has no such link.
        Matcher link = Pattern.compile("href=\"([^\"]*privacy-policy[^\"]*)\"").matcher(page);
        assertTrue(link.find());
        // True means the WebViewClient consumed the URL, so the WebView itself does not navigate
        // to it.
        assertTrue(shadowOf(terms).getWebViewClient().shouldOverrideUrlLoading(terms, link.group(1)));
        Intent about = shadowOf(intro).getNextStartedActivity();
        assertEquals(AboutContentActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("TERMS_CONDITION", about.getStringExtra("about"));
        // The terms screen is not closed by opening the about content.
        assertFalse(intro.isFinishing());
        // For any other URL the client returns false and leaves loading to the WebView.
        assertFalse(shadowOf(terms).getWebViewClient().shouldOverrideUrlLoading(terms, "https://www.example.com/other"));
    }

    /**
     * Get Started leads to the product choice in tour mode; choosing the charger gives eight
     * how-to pages, and the last page opens the log-in and marks the quick start as shown.
     */
    @Test
    public void chargerTourEndsAtLogin() throws Exception {
        GetStartedActivity getStarted = Robolectric.setupActivity(GetStartedActivity.class);
        getStarted.findViewById(R.id.get_started_button).performClick();
        // Nothing is launched; the recorded intent, tourMode extra included, is handed to howTo to
        // build WhichProductActivity from.
        Intent which = shadowOf(getStarted).getNextStartedActivity();
        assertTrue(which.getBooleanExtra("tourMode", false));

        HowToActivity howTo = howTo(which, R.id.charger_button, "charger", 8);
        ViewPager pager = howTo.findViewById(R.id.pager);
        assertEquals("PLUG THE CHARGER INTO A WALL OUTLET", pageText(pager, 1));
        Intent next = lastPageButton(howTo, pager);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SessionUtils.getInstance(howTo).isQuickStartShown());
    }

    /**
     * Unlike the charger tour, a signed-in user reaches the home screen from the last how-to page.
     */
    @Test
    public void monitorTourEndsAtHomeWhenSignedIn() throws Exception {
        TestAccounts.logIn(TestAccounts.newActiveAccount("tour1234"), "tour1234");
        // This intent carries no tourMode extra, so getBooleanExtra would give false for it.
        Intent which = new Intent(RuntimeEnvironment.getApplication(), WhichProductActivity.class);

        HowToActivity howTo = howTo(which, R.id.monitor_button, "monitor", 7);
        ViewPager pager = howTo.findViewById(R.id.pager);
        assertTrue(pageText(pager, 0).startsWith("CONNECT THE BATTERY MONITOR TO THE BATTERY"));
        // On the monitor's tour the second page is a HowToFragment3.
        assertTrue(page(pager, 1) instanceof HowToFragment3);
        Intent next = lastPageButton(howTo, pager);
        assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Picks the product on WhichProductActivity and opens the how-to pages it leads to. */
    private static HowToActivity howTo(Intent which, int button, String type, int pages) {
        // Building from the intent gives the activity its extras; setup takes it through create,
        // start and resume so its buttons can be clicked.
        Activity product = Robolectric.buildActivity(WhichProductActivity.class, which).setup().get();
        product.findViewById(button).performClick();
        Intent intent = shadowOf(product).getNextStartedActivity();
        assertEquals(HowToActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("deviceType"));
        // The product screen closes itself once a product is chosen.
        assertTrue(product.isFinishing());
        HowToActivity howTo = Robolectric.buildActivity(HowToActivity.class, intent).setup().get();
        // The page count is per product, 8 for the charger and 7 for the monitor in these tests.
        assertEquals(pages, ((ViewPager) howTo.findViewById(R.id.pager)).getAdapter().getCount());
        return howTo;
    }

    private static Fragment page(ViewPager pager, int position) {
        // Switching without a smooth scroll lands on the page at once.
        pager.setCurrentItem(position, false);
        // Advances the paused main looper by 100 ms, so the page's fragment is attached and laid
        // out before it is read.
        Ui.idle();
        PagerAdapter adapter = pager.getAdapter();
        // The cast assumes a fragment-backed adapter; for a page already shown, instantiateItem
        // hands back the fragment in place.
        return (Fragment) adapter.instantiateItem(pager, position);
    }

    private static String pageText(ViewPager pager, int position) {
        return ((TextView) page(pager, position).getView().findViewById(R.id.textView)).getText().toString();
    }

    private static Intent lastPageButton(HowToActivity howTo, ViewPager pager) {
        // The last position is count - 1, for example 7 on the charger's eight pages.
        page(pager, pager.getAdapter().getCount() - 1).getView().findViewById(R.id.button).performClick();
        // HowToActivity finishes itself after starting the next screen.
        assertTrue(howTo.isFinishing());
        return shadowOf(howTo).getNextStartedActivity();
    }
}
